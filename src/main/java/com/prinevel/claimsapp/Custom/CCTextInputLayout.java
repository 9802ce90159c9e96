/*
 * TextInputLayout that sets its background drawable from the company name decrypted from
 * preferences. Its three constructors each call setupBackground once the superclass has finished,
 * and it uses the same two drawables as CCLinearLayout, so both show the same company background.
 */
package com.prinevel.claimsapp.Custom;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

public class CCTextInputLayout extends TextInputLayout {

    public CCTextInputLayout(Context context) {
        super(context);
        setupBackground(context);
    }

    public CCTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context);
    }

    public CCTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    void setupBackground(Context context){

        String company;

        // Any exception while reading or decrypting falls back to "prinevel", which selects
        // background.
        try{
            company = Encryption.getInstance().decrypt(context, Helper.sharedHelper().getPreferences(context).getString("company",null));

        }catch(Exception e1){
            company = "prinevel";
        }

        // Only names containing "mobsquad" after lowercasing get background_mobsquad, and every
        // other name gets background.
        if(company.toLowerCase().contains("mobsquad")){

            this.setBackgroundResource(R.drawable.background_mobsquad);

        }else{

            this.setBackgroundResource(R.drawable.background);
        }


    }

}
