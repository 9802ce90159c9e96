/*
 * Image view that shows one of three logo drawables as its content, via setImageResource rather
 * than a background, chosen by the company name decrypted from preferences.
 */
package com.prinevel.claimsapp.Custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

/**
 * The logo is chosen once in the constructor from the stored company; failures fall back to
 * "prinevel" and colourlogo.
 */
public class LogoImageView extends AppCompatImageView {

    /**
     * Only the two-argument constructor exists, so instances come from layout inflation or from
     * code that supplies an attribute set.
     */
    public LogoImageView(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);

        String company;

        try{
            company = Encryption.getInstance().decrypt(getContext(), Helper.sharedHelper().getPreferences(getContext()).getString("company",null));

        }catch(Exception ex){
            company = "prinevel";
        }

        // Checked before mobsquad, so "BeniPlus" gets beniplus_logo, and a name containing both
        // words also gets it.
        if(company.toLowerCase().contains("beniplus")){

            this.setImageResource(R.drawable.beniplus_logo);


        }else if(company.toLowerCase().contains("mobsquad")){

            this.setImageResource(R.drawable.mobsquad_logo);


        }else{

            this.setImageResource(R.drawable.colourlogo);
        }

    }
}
