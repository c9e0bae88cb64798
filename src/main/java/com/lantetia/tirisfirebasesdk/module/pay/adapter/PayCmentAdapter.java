/*
 * Binds PayCmentBean items to the item_pay layout. Each row gets its icon from the bean's ico and
 * a display label chosen by matching the bean's name.
 */
package com.lantetia.tirisfirebasesdk.module.pay.adapter;

import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PayCmentBean;

import java.util.ArrayList;

public class PayCmentAdapter extends PayCmentBaseAdapter<PayCmentBean> {

    public PayCmentAdapter(ArrayList<PayCmentBean> mData) {
        super(mData, R.layout.item_pay);
    }

    @Override
    public void bindView(ViewHolder holder, PayCmentBean obj) {
       holder.setImageResource(R.id.icon,obj.ico);
        // A switch on a String throws NullPointerException when name is null.
        switch ( obj.name){
            case "CIMB_BANK":
                holder.setText(R.id.name,"CIMB bank");
                break;
            case "PERMATA_BANK":
                holder.setText(R.id.name,"PERMATA bank");
                break;
            case "MASTER_CARD":
                holder.setText(R.id.name,"MASTER Card");
                break;
            // Names that are not listed set no text on the name view.
            default:

                break;
            // Case order does not matter, so GOOGLE_PLAY still matches here even though default is
            // written above it.
            case "GOOGLE_PLAY":
                holder.setText(R.id.name,"GOOGLE PLAY");
              break;
        }
    }

}
