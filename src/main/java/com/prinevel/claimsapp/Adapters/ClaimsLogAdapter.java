/*
 * Shows ClaimHistory entries in rows of the same item_claim layout used for claims, with the same
 * four TextViews. getView inflates a row only when no recycled view is offered and keeps the
 * looked-up views in a ViewHolder stored as the row's tag. Recycled rows reuse that holder and are
 * refilled from the entry at the given position.
 */
package com.prinevel.claimsapp.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinevel.claimsapp.Model.ClaimHistory;
import com.prinevel.claimsapp.R;

import java.util.ArrayList;

public class ClaimsLogAdapter extends ArrayAdapter<ClaimHistory> {

    private LayoutInflater mInflater;
    private ArrayList<ClaimHistory> mClaimsHistory;
    /**
     * Reassigned on each getView call, so it only points at the row currently being filled.
     */
    ViewHolder holder;

    public ClaimsLogAdapter(Activity activity, ArrayList<ClaimHistory> claimHistories) {
        super(activity, R.layout.item_claim, claimHistories);

        mInflater = activity.getLayoutInflater();
        mClaimsHistory = claimHistories;
    }

    private class ViewHolder {
        public TextView tvDate;
        public TextView tvPatientName;
        public TextView tvExpenseType;
        public TextView tvAmount;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_claim, parent, false);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_lv_claim_date);
            holder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_lv_claim_patient_name);
            holder.tvExpenseType = (TextView) convertView.findViewById(R.id.tv_lv_claim_expense_type);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_lv_claim_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClaimHistory claimHistory = mClaimsHistory.get(pos);
        holder.tvDate.setText(claimHistory.claimDate);
        holder.tvPatientName.setText(claimHistory.claimPatientName);
        holder.tvExpenseType.setText(claimHistory.claimExpenseType);
        // The amount string is parsed and shown with two decimals, so "12.5" becomes "$12.50".
        // Text that is not a number makes Float.parseFloat throw NumberFormatException.
        holder.tvAmount.setText(String.format("$%.2f", Float.parseFloat(claimHistory.claimAmount)));

        return convertView;
    }
}
