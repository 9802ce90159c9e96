/*
 * Lists completed claims for one plan and date range, loading them page by page from ClaimsService
 * as the ListView reaches its end. onScroll starts each request by showing a footer and setting
 * isLoading. requestDidFinish appends the kept rows, advances skip and decides from the page size
 * whether more remain, while requestDidFail stops paging. Refresh empties the list and resets
 * paging, so the next scroll callback loads page one with the current plan and dates. Both date
 * fields share one DatePickerDialog, and isStartDate tells onDateSet which field to write.
 */
package com.prinevel.claimsapp.ClaimsHistory;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinevel.claimsapp.Adapters.ClaimsLogAdapter;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Helper.Session;
import com.prinevel.claimsapp.MakeAClaim.AddClaimActivity;
import com.prinevel.claimsapp.Model.ClaimHistory;
import com.prinevel.claimsapp.Net.CCJSONArray;
import com.prinevel.claimsapp.Net.CCJSONObject;
import com.prinevel.claimsapp.Net.ClaimsService;
import com.prinevel.claimsapp.Net.WebHelperResponseInterface;
import com.prinevel.claimsapp.NotificationActivity;
import com.prinevel.claimsapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClaimsLogActivity extends NotificationActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, WebHelperResponseInterface, DatePickerDialog.OnDateSetListener {

    SharedPreferences prefs;
    EditText etFromDate;
    EditText etToDate;
    ListView lvClaimsHistory;
    Button btnRefresh;
    Spinner spPlanType;
    ClaimsLogAdapter claimsLogAdapter;
    View footerView;
    DatePickerDialog datePickerDialog;
    int skip;
    int take;
    /**
     * True from the request until its success or failure callback, so scroll callbacks in between
     * send no second request.
     */
    boolean isLoading;
    /**
     * Cleared when a page comes back short or a request fails; Refresh sets it again.
     */
    boolean moreDataToLoad;
    /**
     * Set by whichever date field opened the dialog, since both fields share datePickerDialog and
     * onDateSet.
     */
    boolean isStartDate;
    ArrayList<ClaimHistory> claimsHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claims_log);
        init();
    }

    void init() {
        prefs = Helper.sharedHelper().getPreferences(this);
        skip = 0;
        take = 100;
        // With this true and the list empty, the first onScroll callback sees lastItem 0 equal to
        // totalItemCount 0 and requests page one. Nothing else calls loadClaimHistory.
        moreDataToLoad = true;

        etFromDate = (EditText) findViewById(R.id.et_claim_log_from_date);
        etToDate = (EditText) findViewById(R.id.et_claim_log_to_date);
        btnRefresh = (Button) findViewById(R.id.btn_claims_log_refresh);
        spPlanType = (Spinner) findViewById(R.id.spinner_claim_log_plan_type);
        // The spinner choices are the current user's plans from Session, and loadClaimHistory
        // sends the selected one's text.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, Session.getInstance().getUser().getPlans());
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spPlanType.setAdapter(spinnerArrayAdapter);

        Calendar cal = Calendar.getInstance();
        // The default From date is day 1 of the month one year back, with Helper's month number
        // used as Calendar's zero-based month field.
        cal.set(Helper.sharedHelper().getCurrentYear() - 1, Helper.sharedHelper().getCurrentMonthNumber(), 1);

        etFromDate.setText(Helper.sharedHelper().getFormattedDate(cal.getTime(), "dd MMMM, yyyy"));
        etToDate.setText(Helper.sharedHelper().getFormattedDate(new Date(), "dd MMMM, yyyy"));

        lvClaimsHistory = (ListView) findViewById(R.id.lv_claims_history);
        claimsHistory = new ArrayList<>();
        claimsLogAdapter = new ClaimsLogAdapter(this, claimsHistory);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer, null, false);
        // Adding the footer before setAdapter, then removing it right after, makes the ListView
        // wrap the adapter for footers. Older Android versions reject addFooterView once an
        // adapter is set, and onScroll adds this footer again later.
        lvClaimsHistory.addFooterView(footerView);
        lvClaimsHistory.setAdapter(claimsLogAdapter);
        lvClaimsHistory.removeFooterView(footerView);


        lvClaimsHistory.setOnItemClickListener(this);
        lvClaimsHistory.setOnScrollListener(this);
        btnRefresh.setOnClickListener(this);
        etFromDate.setOnClickListener(this);
        etToDate.setOnClickListener(this);

        setupDatePicker();
        setupTopBar();
    }

    void setupTopBar() {
        ((TextView) findViewById(R.id.tv_navigation_title)).setText("My Claims");

        findViewById(R.id.btn_top_navigation_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_top_navigation_left).setOnClickListener(new View.OnClickListener() {

                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              finish();
                                                                          }
                                                                      }

        );

    }

    void setupDatePicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // The dialog opens on today and limits choices to the range from January 1 ten years back
        // up to now.
        datePickerDialog = new DatePickerDialog(this, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(getMinimumDate().getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
    }

    Calendar getMinimumDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        Calendar minCal = Calendar.getInstance();
        minCal.setTime(new Date());
        // Keeps today's time of day but moves to January 1 ten years earlier; a current year Y
        // gives Y-10.
        minCal.set(cal.get(Calendar.YEAR) - 10, Calendar.JANUARY, 1);

        return minCal;
    }

    void loadClaimHistory() {
        String fromDate = Helper.sharedHelper().getDateStringFrom(etFromDate.getText().toString(), "dd MMMM, yyyy", "yyyy-MM-dd");
        String toDate = Helper.sharedHelper().getDateStringFrom(etToDate.getText().toString(), "dd MMMM, yyyy", "yyyy-MM-dd");
        // This activity is passed twice, one of them as the WebHelperResponseInterface whose
        // requestDidFinish or requestDidFail ends the load.
        ClaimsService.sharedHelper.getClaimsHistory(spPlanType.getSelectedItem().toString(), fromDate, toDate, skip, take, this, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes claimsHistory directly; the loading footer after the data rows opens nothing.
        if (position >= claimsHistory.size())
            return;
        ClaimHistory claimHistory = claimsHistory.get(position);
        Intent intent = new Intent(this, AddClaimActivity.class);
        intent.putExtra("isViewOnlyMode", true);
        intent.putExtra("claimHistory", claimHistory);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;

        // True when the last row, counting any footer, is on screen. A first row of 90 with 10
        // visible and 100 in total gives 100 and loads; an empty list also qualifies.
        if (lastItem == totalItemCount) {
            if (moreDataToLoad && !isLoading) {
                // The footer goes on before the request so it shows as the loading row until a
                // callback removes it.
                lvClaimsHistory.addFooterView(footerView);
                isLoading = true;
                loadClaimHistory();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.btn_claims_log_refresh:
                // Refresh sends no request itself. Emptying the list makes the next scroll
                // callback meet lastItem == totalItemCount and load page one with the current plan
                // and dates.
                skip = 0;
                moreDataToLoad = true;
                claimsHistory.clear();
                claimsLogAdapter.notifyDataSetChanged();
                break;

            case R.id.et_claim_log_from_date:
                isStartDate = true;
                cal.setTime(Helper.sharedHelper().stringToDate(etFromDate.getText().toString(), "dd MMMM, yyyy"));
                // The minimum goes back to ten years here because opening the To field raises it
                // to the From date.
                datePickerDialog.getDatePicker().setMinDate(getMinimumDate().getTimeInMillis());
                datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;

            case R.id.et_claim_log_to_date:
                isStartDate = false;
                cal.setTime(Helper.sharedHelper().stringToDate(etToDate.getText().toString(), "dd MMMM, yyyy"));
                datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                // The dialog already shows the To date, and the From date then becomes its minimum
                // so the end cannot precede the start.
                cal.setTime(Helper.sharedHelper().stringToDate(etFromDate.getText().toString(), "dd MMMM, yyyy"));
                datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
                datePickerDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void requestDidFinish(CCJSONObject response, CCJSONArray responseArray) {

        CCJSONArray claimListArray = response.getJSONObject("jsonResponse").getJSONArray("ClaimDetails");
        for (int i = 0; i < claimListArray.length(); i++) {
            CCJSONObject claim = claimListArray.getJSONObj(i);
            // Only entries with a nonzero ClaimId and a Status of CMP, in any letter case, are
            // listed. The others are dropped but still count toward the page size.
            if (claim.getInt("ClaimId") != 0 && claim.getString("Status").equalsIgnoreCase("CMP")) {
                ClaimHistory claimHistory = new ClaimHistory();
                claimHistory.claimId = claim.getInt("ClaimId");
                claimHistory.claimExpenseType = claim.getString("ExpenseType");
                claimHistory.claimPatientName = claim.getString("PatientName");
                claimHistory.claimAmount = claim.getString("Amount");
                // The server date goes to Helper with the yyyy-MM-dd'T'hh:mm:ss pattern, and the
                // result is stored as display text.
                claimHistory.claimDate = Helper.sharedHelper().getFormattedDateOnly(claim.getString("Date"), "yyyy-MM-dd'T'hh:mm:ss");
                claimsHistory.add(claimHistory);
            }
        }

        claimsLogAdapter.notifyDataSetChanged();
        isLoading = false;
        claimsLogAdapter.notifyDataSetChanged();
        lvClaimsHistory.removeFooterView(footerView);
        // More pages are requested only when the last response was a full page of take rows,
        // however many of them the filter kept. For example, 100 rows continues and 73 stops.
        moreDataToLoad = claimListArray.length() == take;
        // The offset advances by the full page size, not by the rows kept: 0, then 100, then 200.
        skip += take;
    }

    @Override
    public void requestDidFail() {
        // Paging stops until Refresh, so the list's next layout does not ask again at once.
        isLoading = false;
        moreDataToLoad = false;
        lvClaimsHistory.removeFooterView(footerView);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);

        // Only the chosen field's text changes; the list keeps its rows until Refresh.
        if (isStartDate) {
            etFromDate.setText(Helper.sharedHelper().getFormattedDate(cal.getTime(), "dd MMMM, yyyy"));
        } else {
            etToDate.setText(Helper.sharedHelper().getFormattedDate(cal.getTime(), "dd MMMM, yyyy"));
        }
    }
}
