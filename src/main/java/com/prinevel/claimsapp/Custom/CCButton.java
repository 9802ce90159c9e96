/*
 * Button whose background drawable depends on the company name stored encrypted in preferences
 * under "company". Every constructor calls setupBackground after the superclass constructor, so
 * the choice is made once per instance and replaces any background the layout or style applied
 * during super.
 */
package com.prinevel.claimsapp.Custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

@SuppressLint("AppCompatCustomView")
public class CCButton extends Button {

    public CCButton(Context context) {
        super(context);
        setupBackground(context);
    }

    public CCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context);
    }

    public CCButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    @TargetApi(21)
    public CCButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupBackground(context);
    }

    /**
     * Decrypts the stored name, and if reading or decrypting throws, "prinevel" is used. Only a
     * name containing "mobsquad" in any case, such as "MobSquad", gets custom_button_mobsquad, and
     * every other name gets custom_button.
     */
    void setupBackground(Context context){

        String company;

        try{
            company = Encryption.getInstance().decrypt(context, Helper.sharedHelper().getPreferences(context).getString("company",null));

        }catch(Exception e1){
            company = "prinevel";
        }

        if(company.toLowerCase().contains("mobsquad")){

            this.setBackgroundResource(R.drawable.custom_button_mobsquad);

        }else{

            this.setBackgroundResource(R.drawable.custom_button);
        }




    }

}
