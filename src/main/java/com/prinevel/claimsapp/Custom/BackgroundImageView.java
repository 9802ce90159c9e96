/*
 * Image view whose background drawable is picked from the company name stored encrypted in
 * preferences under "company". The constructor calls refresh, which decrypts that value and tests
 * it against two names, otherwise using the default background.
 */
package com.prinevel.claimsapp.Custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

public class BackgroundImageView extends AppCompatImageView {

    public BackgroundImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        refresh();
    }

    /**
     * Public so callers can re-read the stored company and reapply the background after it
     * changes; each call reads preferences again.
     */
    public void refresh(){

        String company;

        // Any failure reading or decrypting falls back to "prinevel", which selects the default
        // background.
        try{
            company = Encryption.getInstance().decrypt(getContext(), Helper.sharedHelper().getPreferences(getContext()).getString("company",null));

        }catch(Exception ex){
            company = "prinevel";
        }

        // Lowercased substring tests run in order, so "BeniPlus Ltd" gets the beniplus image, and
        // so does a name holding both words.
        if(company.toLowerCase().contains("beniplus")){

            this.setBackgroundResource(R.drawable.loginbackground_beniplus);


        }else if(company.toLowerCase().contains("mobsquad")){

            this.setBackgroundResource(R.drawable.loginbackground_mobsquad);


        }else{

            this.setBackgroundResource(R.drawable.loginbackground);
        }

    }

}
