/*
 * Binds each Claim in the list it was given to one row of the item_claim layout, filling in
 * patient name, a dollar amount, expense type and a reformatted date. getView inflates a row only
 * when the ListView offers no recycled view. It stores the looked-up TextViews in a ViewHolder
 * kept as the row's tag, and recycled rows take their views back from that tag.
 */
package com.prinevel.claimsapp.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Model.Claim;
import com.prinevel.claimsapp.R;

import java.util.ArrayList;

public class ClaimsAdapter extends ArrayAdapter<Claim> {

    private LayoutInflater mInflater;
    /**
     * The same list is passed to the ArrayAdapter superclass, so getView reads exactly the rows
     * the superclass counts.
     */
    private ArrayList<Claim> mClaims;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    ViewHolder holder;

    public ClaimsAdapter(Activity activity, ArrayList<Claim> claims) {
        super(activity, R.layout.item_claim, claims);

        mInflater = activity.getLayoutInflater();
        mClaims = claims;
    }

    private class ViewHolder {
        public TextView tvPatientName;
        public TextView tvAmount;
        public TextView tvExpenseType;
        public TextView tvDate;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_claim, parent, false);
            holder = new ViewHolder();
            holder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_lv_claim_patient_name);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_lv_claim_price);
            holder.tvExpenseType = (TextView) convertView.findViewById(R.id.tv_lv_claim_expense_type);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_lv_claim_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Claim claim = mClaims.get(pos);
        holder.tvPatientName.setText(claim.patientName);
        holder.tvAmount.setText("$" + claim.amount);
        holder.tvExpenseType.setText(claim.typeOfExpense);
        // The two patterns are passed in the same order ClaimsLogActivity uses, with the long
        // month pattern first.
        holder.tvDate.setText(Helper.sharedHelper().getDateStringFrom(claim.date, "dd MMMM, yyyy", "dd/MM/yyyy"));


        return convertView;
    }
}
