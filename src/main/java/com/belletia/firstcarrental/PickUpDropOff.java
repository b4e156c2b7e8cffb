/*
 * Lets the user choose pick-up and drop-off branches and date-times, checks them against the
 * current time and each branch's opening hours, then sends a quote search. The chosen values live
 * in static FCRUtils fields (dates, location names and codes, delivery flags), and this fragment
 * keeps its own year, month, day, hour and minute copies for each side; btn_name records whether
 * the open dialog is editing "pickup" or "dropoff". Tapping a location runs MyLocations, which
 * loads locations in the background and then shows a city list followed by a locality list.
 * Tapping a date opens DatePickerFragment, whose onDateSet opens TimePickerFragment, and that
 * fragment writes the final Date. Search validates everything and runs SearchAsync, which moves on
 * to CarPackage when the quote succeeds.
 */
package com.belletia.firstcarrental;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belletia.firstcarrental.model.CarPackages;
import com.belletia.firstcarrental.model.Locations;
import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.service.RequestXML;
import com.belletia.firstcarrental.utils.ConnectionDetector;
import com.belletia.firstcarrental.utils.CustomSpinner;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;

public class PickUpDropOff extends BaseContainerFragment {
	/**
	 * The split date parts seed the pickers, so reopening a dialog starts at the last chosen
	 * value; months run 0 to 11, as Calendar and DatePickerDialog both use them.
	 */
	private int mYearpick, mMonthpick, mDaypick, mHourpick, mMinpick;
	private int mYeardrop, mMonthdrop, mDaydrop, mHourdrop, mMindrop;
	private ConnectionDetector cd;
	private TextView tv_pickupLocation,tv_pickupDateTime,tv_dropoffLocation,tv_dropoffDateTime,tv_search;
	/**
	 * date holds the "d/M/yyyy" text set by the date dialog and read by the time dialog that
	 * follows; btn_name is the side being edited, read by both dialogs and by the location
	 * chooser.
	 */
	private String date , btn_name;
	/**
	 * Display format: a two-digit day, short month name and year, two spaces, then a 12-hour time
	 * with an AM/PM marker.
	 */
	private SimpleDateFormat fmtToShow = new SimpleDateFormat("dd MMM yyyy  hh:mm aa");
	private CustomSpinner spinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pickup_dropoff, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cd = new ConnectionDetector(getActivity());
		spinner = new CustomSpinner(getActivity(), R.drawable.icon_loading_large);
		// Login details are copied from preferences into FCRUtils statics, with the given defaults
		// when nothing is stored; onDestroy blanks them again.
		SharedPreferences pref = getActivity().getSharedPreferences(FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE);
		FCRUtils.email =  pref.getString("loginEmail", "");
		FCRUtils.user =  pref.getString("loginUser", "IPHONE");
		FCRUtils.company =  pref.getString("loginCompany", "ACME MOTORS");
		FCRUtils.pwd =  pref.getString("loginPassword", "PASSWORD_PLACEHOLDER");
		// FCRUtils.pickUpDate and dropOffDate must be non-null here, because setTime and the
		// format calls further down both read them.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(FCRUtils.pickUpDate);
		mDaypick = calendar.get(Calendar.DATE);
		mMonthpick = calendar.get(Calendar.MONTH); // 0 to 11
		mYearpick = calendar.get(Calendar.YEAR);
		mHourpick = calendar.get(Calendar.HOUR_OF_DAY);// HOUR for 12hrs format
		mMinpick = calendar.get(Calendar.MINUTE);
		// The calendar is cleared before it is reused for the drop-off date.
		calendar.clear();
		calendar.setTime(FCRUtils.dropOffDate);
		mDaydrop = calendar.get(Calendar.DATE);
		mMonthdrop = calendar.get(Calendar.MONTH); // 0 to 11
		mYeardrop = calendar.get(Calendar.YEAR);
		mHourdrop = calendar.get(Calendar.HOUR_OF_DAY);
		mMindrop = calendar.get(Calendar.MINUTE);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Stores the display size in pixels in FCRUtils.
		FCRUtils.screenWidth = size.x;
		FCRUtils.screenHeight = size.y;
		
		tv_pickupLocation = (TextView)getActivity().findViewById(R.id.tv_pickup_location);
		tv_dropoffLocation = (TextView)getActivity().findViewById(R.id.tv_dropoff_location);
		tv_pickupDateTime = (TextView)getActivity().findViewById(R.id.tv_pickup_date_time);
		tv_dropoffDateTime = (TextView)getActivity().findViewById(R.id.tv_dropoff_date_time);
		tv_search = (TextView)getActivity().findViewById(R.id.tv_search);
		
		// In amend mode only the button label changes; the same search handler runs.
		if(FCRUtils.isAmendBooking)
			tv_search.setText("Update");
		
		tv_pickupLocation.setText(FCRUtils.pickUpLoc);
		tv_dropoffLocation.setText(FCRUtils.dropOffLoc);
		tv_pickupDateTime.setText(fmtToShow.format(FCRUtils.pickUpDate));
		tv_dropoffDateTime.setText(fmtToShow.format(FCRUtils.dropOffDate));
		
		tv_pickupLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// btn_name is set before the task starts, so the location picked later in
				// showLocationList is written to the right side.
				if (cd.isConnectingToInternet()) {
					btn_name = "pickup";
					new MyLocations().execute();
				} else {
					Toast.makeText(getActivity(), getString(R.string.ERROR_no_network), Toast.LENGTH_LONG)
							.show();
				}	
			}
		});
		
		tv_dropoffLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cd.isConnectingToInternet()) {
					btn_name = "dropoff";
					new MyLocations().execute();
				} else {
					Toast.makeText(getActivity(), getString(R.string.ERROR_no_network), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		
		tv_pickupDateTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// btn_name must be set before the dialog is shown, since both picker fragments
				// read it in onCreateDialog.
				btn_name = "pickup";
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		
		tv_dropoffDateTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				btn_name = "dropoff";
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				// All four fields must have non-blank text before any date or hours check runs.
				if(!tv_pickupLocation.getText().toString().trim().isEmpty() && 
						!tv_dropoffLocation.getText().toString().trim().isEmpty() &&
						!tv_pickupDateTime.getText().toString().trim().isEmpty() &&
						!tv_dropoffDateTime.getText().toString().trim().isEmpty()) {
					
					Calendar currtime = Calendar.getInstance();
					// The limit is now plus 30 minutes, cut to the whole minute by the format and
					// parse round trip: 10:17:45.500 becomes 10:47:45.500 and then 10:47:00.000.
					currtime.add(Calendar.MINUTE, 30);
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
					Date currentTimeAfter30Mins = df.parse(df.format(currtime.getTime()));
					
					
					// This rejects the search when either date falls before the limit.
					if(FCRUtils.pickUpDate.before(currentTimeAfter30Mins) || FCRUtils.dropOffDate.before(currentTimeAfter30Mins)) {
						Toast.makeText(getActivity(), getString(R.string.ERROR_datestime_after_currenttime), Toast.LENGTH_LONG).show();
					}
					else if(FCRUtils.pickUpDate.before(FCRUtils.dropOffDate)){
						SimpleDateFormat timeformatter = new SimpleDateFormat("hh:mm a");
						String pickup_time = timeformatter.format(FCRUtils.pickUpDate);
						String dropoff_time = timeformatter.format(FCRUtils.dropOffDate);
						String pickUpRange = "";
						String dropOffRange = "";
						// Location text has the form "City - Locality", as built in
						// showLocationList; it is split at the first hyphen and trimmed to match
						// getNameA and getNameB.
						String pickUpCityName = FCRUtils.pickUpLoc.substring(0, FCRUtils.pickUpLoc.indexOf("-")).trim();
						String pickUpLocalityName = FCRUtils.pickUpLoc.substring(FCRUtils.pickUpLoc.indexOf("-")+1, FCRUtils.pickUpLoc.length()).trim();
						String dropOffCityName = FCRUtils.dropOffLoc.substring(0, FCRUtils.dropOffLoc.indexOf("-")).trim();
						String dropOffLocalityName = FCRUtils.dropOffLoc.substring(FCRUtils.dropOffLoc.indexOf("-")+1, FCRUtils.dropOffLoc.length()).trim();
						
						// Every location is scanned and a later match overwrites an earlier one;
						// with no match the range stays empty.
						for(int i=0;i<FCRServiceUtils.locationItems.size();i++) {
							if(pickUpCityName.equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getNameA()) && 
									pickUpLocalityName.equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getNameB())) {
								pickUpRange = FCRServiceUtils.locationItems.get(i).getHours();
							}
							if(dropOffCityName.equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getNameA()) && 
									dropOffLocalityName.equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getNameB())) {
								dropOffRange = FCRServiceUtils.locationItems.get(i).getHours();
							}
						}
						
						 // The hours string is split at "_" into one entry per day.
						 String[] pickUpTimeRange = FCRUtils.convertStringToArray(pickUpRange, "_");
						 String[] dropOffTimeRange = FCRUtils.convertStringToArray(dropOffRange, "_");
						
						// "EEE" gives the short day name in the default locale, upper-cased to
						// match the entries; in an English locale a Monday gives "MON".
						SimpleDateFormat formatter = new SimpleDateFormat("EEE");
						String pickDay = formatter.format(FCRUtils.pickUpDate).toUpperCase();
						String dropDay = formatter.format(FCRUtils.dropOffDate).toUpperCase();
						
						String startPickTime = "",endPickTime = "",startDropTime = "",endDropTime = "";
						
						// The first entry that contains the day wins: the start time sits between
						// its first comma and first hyphen, and the end time follows the hyphen.
						// For example, "MON,8:00 AM - 5:00 PM" gives "8:00 AM" and "5:00 PM".
						for(int i=0;i<pickUpTimeRange.length;i++) {
							if(pickUpTimeRange[i].contains(pickDay)) {
								 startPickTime = pickUpTimeRange[i].substring(pickUpTimeRange[i].indexOf(",")+1, pickUpTimeRange[i].indexOf("-")).trim();
								 endPickTime = pickUpTimeRange[i].substring(pickUpTimeRange[i].indexOf("-")+1, pickUpTimeRange[i].length()).trim();
								 break;
							}
						}
						for(int i=0;i<dropOffTimeRange.length;i++) {
							if(dropOffTimeRange[i].contains(dropDay)) {
								 startDropTime = dropOffTimeRange[i].substring(dropOffTimeRange[i].indexOf(",")+1, dropOffTimeRange[i].indexOf("-")).trim();
								 endDropTime = dropOffTimeRange[i].substring(dropOffTimeRange[i].indexOf("-")+1, dropOffTimeRange[i].length()).trim();
								 break;
							}
						}
						
						// If no entry named the day, these strings stay empty. The parse then
						// throws ParseException, and the catch below says the branch is closed
						// that day.
						Date pickupStartDt = timeformatter.parse(startPickTime);
						Date pickupEndDt = timeformatter.parse(endPickTime);
						Date dropoffStartDt = timeformatter.parse(startDropTime);
						Date dropoffEndDt = timeformatter.parse(endDropTime);
						
						// The chosen times are formatted and parsed again with the same "hh:mm a"
						// pattern, so all six Dates share one base day and compare by time of day
						// only.
						Date pickTime = timeformatter.parse(pickup_time);
						Date dropTime = timeformatter.parse(dropoff_time);
						
						// Pick-up hours are checked first, so at most one hours message is shown.
						if(!FCRUtils.isWithinRange(pickTime, pickupStartDt, pickupEndDt))
							Toast.makeText(getActivity(), getString(R.string.ERROR_pickup_time), Toast.LENGTH_LONG).show();
						else if(!FCRUtils.isWithinRange(dropTime, dropoffStartDt, dropoffEndDt))
							Toast.makeText(getActivity(), getString(R.string.ERROR_dropoff_time), Toast.LENGTH_LONG).show();
						else {
							// The search uses a 24-hour stamp; a 2:30 PM pick-up ends in "T1430".
							SimpleDateFormat searchformatter = new SimpleDateFormat("yyyyMMdd'T'HHmm");
							String pickUpTime = searchformatter.format(FCRUtils.pickUpDate);
							String dropOffTime = searchformatter.format(FCRUtils.dropOffDate);
							String requestXml = RequestXML.SearchRequest(FCRUtils.pickUpLocCode,FCRUtils.dropOffLocCode,pickUpTime,dropOffTime);

		                    // The request XML is kept in FCRUtils.quoteXml before the search is
		                    // sent.
		                    FCRUtils.quoteXml = requestXml;
							new SearchAsync().execute(requestXml);
						}
					}
					else {
						Toast.makeText(getActivity(), getString(R.string.ERROR_pickup_dropoff_dates), Toast.LENGTH_LONG).show();
					}
					
				}
				else {
					Toast.makeText(getActivity(), getString(R.string.ERROR_pickupdropoff_val), Toast.LENGTH_LONG).show();
				}
				
				}
				catch(ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.ERROR_branch_closed_day), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Builds a two-step chooser from FCRServiceUtils.locationItems: first the distinct city names,
	 * then the localities of the chosen city.
	 */
	private void showLocationList() {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
			ArrayList<String> locName = new ArrayList<String>();
            for(int i=0; i<FCRServiceUtils.locationItems.size();i++) {
		locName.add(FCRServiceUtils.locationItems.get(i).getNameA());
            }
            // Sorting and then passing the list through a LinkedHashSet removes duplicates and
            // keeps the sorted order: B, A, B becomes A, B.
            Collections.sort(locName);
            ArrayList<String> sortedLocName = new ArrayList<String>(new LinkedHashSet<String>(locName));
            arrayAdapter.addAll(sortedLocName);
			
            builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// The tapped city filters the localities shown in the inner dialog, compared
                	// ignoring case.
                	final String CityName = arrayAdapter.getItem(which);					
					
					AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
					final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
					final ArrayList<String> subLocName = new ArrayList<String>();
                    for(int i=0;i<FCRServiceUtils.locationItems.size();i++) {
                        if(FCRServiceUtils.locationItems.get(i).getNameA().equalsIgnoreCase(CityName)) {
                            subLocName.add(FCRServiceUtils.locationItems.get(i).getNameB());
                        }
                    }
                    Collections.sort(subLocName);

                    final ArrayList<String> sortedSubLocName = new ArrayList<String>(new LinkedHashSet<String>(subLocName));
                    arrayAdapter1.addAll(sortedSubLocName);
						
					builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builderInner.setAdapter(arrayAdapter1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String localityName = arrayAdapter1.getItem(which);
							String location = CityName + " - "+ localityName;
							String cityCode = "";
							String deliveryAllowed = "";
	                        // The last entry matching both names supplies the city code and the
	                        // delivery flag.
	                        for(int i=0;i<FCRServiceUtils.locationItems.size();i++) {
	                        	if(CityName.equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getNameA()) && localityName.equalsIgnoreCase(FCRServiceUtils.locationItems.get(i).getNameB())) {
		                        	cityCode = FCRServiceUtils.locationItems.get(i).getCityID();
		                        	deliveryAllowed = FCRServiceUtils.locationItems.get(i).getDeliveryAllowed();
	                        	}
	                        }
							// Choosing a pick-up location also sets drop-off to the same place. A
							// delivery flag of "Y", in any case, turns on both delivery and
							// collection. Choosing a drop-off location changes only the collection
							// flag.
							if(btn_name.equalsIgnoreCase("pickup")) {
								FCRUtils.pickUpLocCode = cityCode;
								FCRUtils.dropOffLocCode = cityCode;
								FCRUtils.pickUpLoc = location;
								FCRUtils.dropOffLoc = location;
								tv_pickupLocation.setText(location);
								tv_dropoffLocation.setText(location);
								if(deliveryAllowed.equalsIgnoreCase("Y")) {
									FCRUtils.isDeliveryAllowed = true;
									FCRUtils.isCollectionAllowed = true;
								}
								else {
									FCRUtils.isDeliveryAllowed = false;
									FCRUtils.isCollectionAllowed = false;
								}
							}
							else {
								FCRUtils.dropOffLocCode = cityCode;
								FCRUtils.dropOffLoc = location;
								tv_dropoffLocation.setText(location);
								if(deliveryAllowed.equalsIgnoreCase("Y"))
									FCRUtils.isCollectionAllowed = true;
								else
									FCRUtils.isCollectionAllowed = false;
							}
						}
					});
					builderInner.show();
                }
            });
            builderSingle.show();
    }


    
    @Override
	public void onDestroy() {
    	// The login statics filled in onActivityCreated are blanked when the fragment is
    	// destroyed.
    	FCRUtils.email = "";
		FCRUtils.user ="";
		FCRUtils.company = "";
		FCRUtils.pwd = "";
    	super.onDestroy();
	}

	/**
	 * An inner class, so it reads and writes the outer fragment's date fields and btn_name
	 * directly.
	 */
	private class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		int mDay, mMonth, mYear;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// start from the previously chosen date
			if(btn_name.equalsIgnoreCase("pickup")) {
				mDay = mDaypick;
				mMonth = mMonthpick;
				mYear = mYearpick;
			}
			else {
				mDay = mDaydrop;
				mMonth = mMonthdrop;
				mYear = mYeardrop;
			}

			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);

		}
		

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The callback only acts while the picker view is on screen.
			if (view.isShown()) {
				if(btn_name.equalsIgnoreCase("pickup")) {
					mYearpick = year;
					mMonthpick = month;
					mDaypick = day;
				}
				else {
					mYeardrop = year;
					mMonthdrop = month;
					mDaydrop = day;
				}
				
				// The month is 0-based here but "MM" in the later parse is 1-based, so day 5 with
				// month index 2 gives "5/3/" followed by the year.
				date = day+"/"+ (month+1)+"/"+year;
				// The time dialog opens only after date is set, because onTimeSet joins the two
				// strings.
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}
	}
	
	private class TimePickerFragment extends DialogFragment implements
	TimePickerDialog.OnTimeSetListener {
		int mHour,mMin;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// start from the previously chosen time
			if(btn_name.equalsIgnoreCase("pickup")) {
				mMin = mMinpick;
				mHour = mHourpick;
			}
			else {
				mMin = mMindrop;
				mHour = mHourdrop;
			}



			// The clock style follows the device's 24-hour setting.
			TimePickerDialog tpd = new TimePickerDialog(getActivity(), this, mHour, mMin, DateFormat.is24HourFormat(getActivity()));

			// restrict the minute picker to 00 and 30
			tpd.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {

					// Finds the platform's "timePickerLayout" by identifier. Child 0 of that
					// layout holds the pickers, and child 2 of it is the minute picker, which is
					// cut down to two displayed values.
					int tpLayoutId = getResources().getIdentifier("timePickerLayout", "id", "android");
					ViewGroup tpLayout = (ViewGroup) tpd.findViewById(tpLayoutId);
					ViewGroup layout = (ViewGroup) tpLayout.getChildAt(0);
					NumberPicker minutePicker = (NumberPicker) layout.getChildAt(2); // 0 = hour, 1 = :, 2 = minute
					minutePicker.setMinValue(0);
					minutePicker.setMaxValue(1);
					minutePicker.setDisplayedValues(new String[]{"00", "30"});

				}
			});

			return tpd;

		}
		

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
			int actualminute;
			// the minute picker index is 0 or 1, standing for 00 or 30
			actualminute = minute * 30;
			if(btn_name.equalsIgnoreCase("pickup")) {
				mHourpick = hourOfDay;
				mMinpick = actualminute;
			}
			else {
				mHourdrop = hourOfDay;
				mMindrop = actualminute;
			}
			
			String time;
			try {
			    String timeSet;
			    // Converts to a 12-hour clock: 14 becomes 2 PM, 0 becomes 12 AM, 12 stays 12 PM
			    // and 9 stays 9 AM.
			    if (hourOfDay > 12) {
			        hourOfDay -= 12;
			        timeSet = "PM";
			    } else if (hourOfDay == 0) {
			        hourOfDay += 12;
			        timeSet = "AM";
			    } else if (hourOfDay == 12)
			        timeSet = "PM";
			    else
			        timeSet = "AM";

			    // actualminute is only ever 0 or 30, so this gives "00" or "30".
			    String minutes = "";
			    if (actualminute < 10)
			        minutes = "0" + actualminute;
			    else
			        minutes = String.valueOf(actualminute);

			    time = new StringBuilder().append(hourOfDay).append(':')
			            .append(minutes).append(" ").append(timeSet).toString();

				// The date and time strings are joined and parsed back into a Date with the
				// "dd/MM/yyyy hh:mm aa" pattern; SimpleDateFormat also accepts a single-digit day
				// or month.
				String dttime = date +" "+time;
				SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
				// This local date shadows the field of the same name for the rest of the block.
				Date date = fmt.parse(dttime);
				
				// Writes the chosen Date back to the matching FCRUtils field and turns its text
				// black.
				if(btn_name.equalsIgnoreCase("pickup")) {
					FCRUtils.pickUpDate = date;
					tv_pickupDateTime.setText(fmtToShow.format(date));
					tv_pickupDateTime.setTextColor(getResources().getColor(R.color.black));
				}
				else {
					FCRUtils.dropOffDate = date;
					tv_dropoffDateTime.setText(fmtToShow.format(date));
					tv_dropoffDateTime.setTextColor(getResources().getColor(R.color.black));
				}
			}
			
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the location list off the main thread while the loading spinner is shown.
	 */
	private class MyLocations extends AsyncTask<String, Integer, ArrayList<Locations>> {

        @Override
        protected void onPreExecute() {
        	spinner.show();
            super.onPreExecute();
        }

            @Override
        protected ArrayList<Locations> doInBackground(String... args) {          	      	
            return FCRServiceUtils.parseLocationXML(getActivity());
        }


        @Override
        protected void onPostExecute(ArrayList<Locations> result) {
			// The chooser opens only when the returned list has entries, and it reads
			// FCRServiceUtils.locationItems. The spinner is dismissed in every case.
			if(!result.isEmpty()) {
				showLocationList();
			}
            spinner.dismiss();
            super.onPostExecute(result);
        }
    }
	
	/**
	 * Sends the quote request built by the search handler and acts on the parsed packages.
	 */
	private class SearchAsync extends AsyncTask<String, Integer, ArrayList<CarPackages>> {
		
		@Override
		protected void onPreExecute() {
			spinner.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<CarPackages> doInBackground(
				String... request) {
			
			// request[0] is the XML built by RequestXML.SearchRequest.
			return FCRServiceUtils.parseQuoteDetailXML(request[0],getActivity());

		}

		@Override
		protected void onPostExecute(ArrayList<CarPackages> result) {
			if(!result.isEmpty()) {
				// Success means the first package carries no error text, and the parent container
				// then switches to CarPackage; otherwise that error text is shown.
				if(result.get(0).getError() == null) {
					((BaseContainerFragment)getParentFragment()).replaceFragment(new CarPackage(), true);
				}
				else
					Toast.makeText(getActivity(), result.get(0).getError(), Toast.LENGTH_LONG).show();
			}
			else {
				// An empty result shows the general service error.
				Toast.makeText(getActivity(), getString(R.string.ERROR_service), Toast.LENGTH_LONG).show();
			}
			spinner.dismiss();
			super.onPostExecute(result);
		}
	}
}
