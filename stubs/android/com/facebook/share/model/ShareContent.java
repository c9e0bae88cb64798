/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook.share.model;

public abstract class ShareContent {
}
