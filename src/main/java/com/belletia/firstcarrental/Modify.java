/*
 * Lets the user amend or cancel a booking identified by confirmation number and surname. Two
 * toggles set btnText and swap their colours. Submit checks the network and both fields, builds
 * the matching XML request, and starts MyBookings, which keeps its own copy of btnText so the
 * request and the parser agree. For an amendable booking, the task copies its dates and locations
 * into FCRUtils statics and switches to the first tab; other replies are reported with showAlert.
 */
package com.belletia.firstcarrental;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belletia.firstcarrental.model.Booking;
import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.service.RequestXML;
import com.belletia.firstcarrental.utils.ConnectionDetector;
import com.belletia.firstcarrental.utils.CustomSpinner;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Modify extends BaseContainerFragment {

	private EditText et_confirmation_number, et_last_name;
	private TextView tv_submit, tv_amend, tv_cancel;
	CustomSpinner spinner;
	ConnectionDetector cd;
	
	/**
	 * Defaults to "Amend". Each submit's task keeps the value it had then, so the request sent and
	 * the parser used belong to the same operation.
	 */
	String btnText = "Amend";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.modify, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		cd = new ConnectionDetector(getActivity());
		spinner = new CustomSpinner(getActivity(), R.drawable.icon_loading_large);

		tv_amend = (TextView) getActivity().findViewById(R.id.tv_amend);
		tv_cancel = (TextView) getActivity().findViewById(R.id.tv_cancel);
		tv_submit = (TextView) getActivity().findViewById(R.id.tv_submit);

		et_confirmation_number = (EditText) getActivity().findViewById(R.id.et_confirmation_number);
		et_last_name = (EditText) getActivity().findViewById(R.id.et_last_name);

		tv_amend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected toggle gets a grey background with pink text and the other the
				// reverse. btnText is what submit later reads to choose the request builder.
				btnText = "Amend";
				tv_cancel.setBackgroundColor(getResources().getColor(R.color.pink));
				tv_cancel.setTextColor(getResources().getColor(R.color.grey));
				tv_amend.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_amend.setTextColor(getResources().getColor(R.color.pink));

			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the Amend toggle, selecting the cancel request instead.
				btnText = "Cancel";
				tv_amend.setBackgroundColor(getResources().getColor(R.color.pink));
				tv_amend.setTextColor(getResources().getColor(R.color.grey));
				tv_cancel.setBackgroundColor(getResources().getColor(R.color.grey));
				tv_cancel.setTextColor(getResources().getColor(R.color.pink));
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked first; without it, neither field is examined.
				if (cd.isConnectingToInternet()) {
					
					// Written into the shared FCRUtils.Ranum before validation, so even an empty
					// entry replaces the previous value.
					FCRUtils.Ranum = et_confirmation_number.getText().toString().trim();
					String surName = et_last_name.getText().toString().trim();

					// An empty confirmation number is reported before the surname is looked at.
					if(TextUtils.isEmpty(FCRUtils.Ranum)){
						Toast.makeText(getActivity(), getString(R.string.ERROR_RNUM),Toast.LENGTH_LONG).show();
					}else if(TextUtils.isEmpty(surName)){
						Toast.makeText(getActivity(), getString(R.string.ERROR_surname),Toast.LENGTH_LONG).show();
					}else{
						String request;
						// Any value other than "Amend" (ignoring case) builds the cancel request.
						if(btnText.equalsIgnoreCase("Amend")){
							request = RequestXML.AmendBookingRequest(FCRUtils.Ranum, surName);	
						}else{
							request = RequestXML.cancelBookingRequest(FCRUtils.Ranum, surName);
						}
						new MyBookings().execute(request);
					}
				}else{
					Toast.makeText(getActivity(), getString(R.string.ERROR_no_network),Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * A dialog with a single OK button that only dismisses it; every result message from
	 * MyBookings goes through here.
	 */
	public void showAlert(String alertTitle, String alertMessage){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);
		builderSingle.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
			}
		});
		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
	}

		/**
		 * Sends the amend or cancel request on a worker thread and turns the reply into either a
		 * tab switch or an alert.
		 */
		private class MyBookings extends AsyncTask<String, Integer, ArrayList<Booking>> {
			// The operation the request was built for, kept should a toggle be tapped before the task runs
			private final String btnText = Modify.this.btnText;

			@Override
			protected void onPreExecute() {
				spinner.show();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<Booking> doInBackground(String... request) {
				
				ArrayList<Booking> bookinginfo;
				
				// The parser is chosen by the same snapshot that chose the request, so a cancel
				// reply is never read as an amend one.
				if(btnText.equalsIgnoreCase("Amend")){
					bookinginfo = FCRServiceUtils.parseAmendBookingXML(request[0],getActivity());
				}else{
					bookinginfo = FCRServiceUtils.parseCancelBookingXML(request[0],getActivity());
				}
				return bookinginfo;
			}

			@Override
			protected void onPostExecute(ArrayList<Booking> result) {
				
				try {
					// An empty list shows no alert, but the inputs are still cleared and the
					// spinner dismissed below.
					if (!result.isEmpty()) {
						if(btnText.equalsIgnoreCase("Amend")){
							// Eight statuses, compared ignoring case and including the literal
							// text "NULL", let the booking be loaded for amending. Any other
							// status text is shown as the alert message.
							if(result.get(0).getStatus().equalsIgnoreCase("DELETEDCONTRACT") || 
							   result.get(0).getStatus().equalsIgnoreCase("NO-SHOWCONTRACT") ||
									result.get(0).getStatus().equalsIgnoreCase("AMENDEDRES") ||
									result.get(0).getStatus().equalsIgnoreCase("OPENRES") ||
									result.get(0).getStatus().equalsIgnoreCase("CANCELLEDCONTRACT") ||
									result.get(0).getStatus().equalsIgnoreCase("CANCELLEDRES") ||
									result.get(0).getStatus().equalsIgnoreCase("INUSE") ||
									result.get(0).getStatus().equalsIgnoreCase("NULL")){
								
								// The format is a four-digit year, two-digit month and day, a
								// literal T, then 24-hour hour and minute. A value not in this
								// shape throws ParseException, which lands in the catch below.
								SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm");
								
								FCRUtils.pickUpDate = inputFormat.parse(result.get(0).getPickupDateTime());
								FCRUtils.dropOffDate = inputFormat.parse(result.get(0).getDropoffDateTime());
								FCRUtils.pickUpLocCode =  result.get(0).getPickupLocation();
								FCRUtils.dropOffLocCode = result.get(0).getDropoffLocation();
								
								// The location list is loaded on demand when empty, so the lookups
								// below have data to search.
								if(FCRServiceUtils.locationItems.isEmpty()){
									FCRServiceUtils.parseLocationXML(getActivity());
								}
								int i;
								// Linear scan for the first location whose city ID equals the
								// pickup code, ignoring case; its two name fields are joined with
								// " - ". With no match, pickUpLoc keeps its earlier value.
								for (i = 0; i < FCRServiceUtils.locationItems.size(); i++) {
									if(result.get(0).getPickupLocation().equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getCityID())){
										
										String cityName = FCRServiceUtils.locationItems.get(i).getNameA();
										String localityName = FCRServiceUtils.locationItems.get(i).getNameB();
										FCRUtils.pickUpLoc = cityName +" - " + localityName;
										break;
									}
								}
								// Same lookup for the drop-off code, reusing the counter; with no
								// match, dropOffLoc keeps its earlier value.
								for (i = 0; i < FCRServiceUtils.locationItems.size(); i++) {
									if(result.get(0).getDropoffLocation().equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getCityID())){
										
										String cityName = FCRServiceUtils.locationItems.get(i).getNameA();
										String localityName = FCRServiceUtils.locationItems.get(i).getNameB();
										FCRUtils.dropOffLoc = cityName +" - " + localityName;
										break;
									}
								}
								
								// The loaded dates, codes and names stay in the FCRUtils statics;
								// these flags are set before the first tab is selected.
								FCRUtils.isAmendBooking = true;
								FCRUtils.isParentFragment = false;
								TabsActivity.mTabHost.setCurrentTab(0);
							}else{
								showAlert("Amend Booking", result.get(0).getStatus());
							}
						}else{
							// "Success" in any letter case gives a fixed confirmation; otherwise
							// the service's own status text becomes the error message.
							if(result.get(0).getCancelStatus().equalsIgnoreCase("Success")){
								showAlert("Successful", "Booking is Cancelled Successfully");
							}else{
								showAlert("Error", result.get(0).getCancelStatus());
							}
						}
					}
					// The inputs are cleared after every handled reply, the empty list included.
					et_confirmation_number.setText(null);
					et_last_name.setText(null);
					
					spinner.dismiss();
				 } catch (Exception e) {
					e.printStackTrace();
					spinner.dismiss();
					showAlert("Error", getString(R.string.ERROR_booking_unreadable));
				}
				
				super.onPostExecute(result);
			}
			
		}
	
}
