/*
 * Shows the package step of a car booking: the trip summary, the list of available cars and the
 * rate packages with their inclusions, exclusions and deposits. On start it reads the payment
 * method from shared preferences into a deposit suffix and binds views. It fills the summary from
 * static FCRUtils fields, wires the click handlers and starts PackagesAsync to fill the car list.
 * Nearly all data comes from the first entry of the shared FCRServiceUtils.carpackageItems, which
 * must be filled before this fragment starts. The terms link downloads a PDF on a background task
 * and hands it to an external viewer.
 */
package com.belletia.firstcarrental;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belletia.firstcarrental.adapter.CarPackageAdapter;
import com.belletia.firstcarrental.model.Cars;
import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.utils.ConnectionDetector;
import com.belletia.firstcarrental.utils.CustomSpinner;
import com.belletia.firstcarrental.utils.FCRUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CarPackage extends BaseContainerFragment {

    private TextView tv_packageName, tv_packageText, pickupLocation, dropoffLocation, pickupDateTime, dropoffDateTime, rentalPeriod, tv_inc_exc, tv_TnC, tv_package1, tv_package2, tv_package3;
    /**
     * Pattern gives day, short month name and year, two spaces, then a 12-hour hour and minute
     * with an AM/PM marker.
     */
    private SimpleDateFormat fmtToShow = new SimpleDateFormat("dd MMM yyyy  hh:mm aa");
    private ListView listCarPackage;
    private LinearLayout ll_inclusionExclusion, ll_selected, ll_selectedPackage;
    private RelativeLayout rl_standardPackage, rl_superPackage, rl_superPlusPackage;
    /**
     * Hold the HTML-ready inclusions and exclusions of the package last opened; newlines are
     * already turned into <br>.
     */
    private String inclusionsText = "", exclusionsText = "";
    private CarPackageAdapter adapter;
    private ScrollView sv_inclusionsExclusions, sv_IncExl;
    private ConnectionDetector cd;
    private CustomSpinner spinner;
    private ImageView iv_minus_sign;
    SharedPreferences prefs;
    /**
     * Suffix placed after a fuel deposit amount; set once by getMopDesc before any package can be
     * opened.
     */
    private String mopDesc = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.car_package, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner is shared by both background tasks, which show it before work and dismiss it
        // after.
        cd = new ConnectionDetector(getActivity());
        spinner = new CustomSpinner(getActivity(), R.drawable.icon_loading_large);

        // prefs must be set before getMopDesc, which reads the "mop" key from it.
        prefs = getActivity().getSharedPreferences(FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE);

        getMopDesc();

        // Lookups go through the activity's view tree, which includes this fragment's layout by
        // now because onCreateView has already returned.
        pickupLocation = ((TextView) getActivity().findViewById(R.id.tv_pickup_location));
        dropoffLocation = ((TextView) getActivity().findViewById(R.id.tv_dropoff_location));
        pickupDateTime = ((TextView) getActivity().findViewById(R.id.tv_pickup_date_time));
        dropoffDateTime = ((TextView) getActivity().findViewById(R.id.tv_dropoff_date_time));
        rentalPeriod = ((TextView) getActivity().findViewById(R.id.tv_rental_period));
        listCarPackage = ((ListView) getActivity().findViewById(R.id.lv_car_package));
        ll_inclusionExclusion = ((LinearLayout) getActivity().findViewById(R.id.ll_inclusionExclusion));
        rl_standardPackage = ((RelativeLayout) getActivity().findViewById(R.id.rl_standardPackage));
        rl_superPackage = ((RelativeLayout) getActivity().findViewById(R.id.rl_superPackage));
        rl_superPlusPackage = ((RelativeLayout) getActivity().findViewById(R.id.rl_superPlusPackage));
        iv_minus_sign = ((ImageView) getActivity().findViewById(R.id.iv_minus_sign));
        ll_selectedPackage = ((LinearLayout) getActivity().findViewById(R.id.ll_selectedPackage));
        ll_selected = ((LinearLayout) getActivity().findViewById(R.id.ll_selected));
        tv_inc_exc = ((TextView) getActivity().findViewById(R.id.tv_inc_exl));
        tv_TnC = ((TextView) getActivity().findViewById(R.id.tv_TnC));
        tv_packageName = ((TextView) getActivity().findViewById(R.id.tv_packageName));
        tv_packageText = ((TextView) getActivity().findViewById(R.id.tv_packageText));
        tv_package1 = ((TextView) getActivity().findViewById(R.id.tv_packg1));
        tv_package2 = ((TextView) getActivity().findViewById(R.id.tv_packg2));
        tv_package3 = ((TextView) getActivity().findViewById(R.id.tv_packg3));
        sv_inclusionsExclusions = (ScrollView) getActivity().findViewById(R.id.sv_inclusionsExclusions);
        sv_IncExl = (ScrollView) getActivity().findViewById(R.id.sv_inclExcl);

        pickupLocation.setText(FCRUtils.pickUpLoc);
        dropoffLocation.setText(FCRUtils.dropOffLoc);
        pickupDateTime.setText(fmtToShow.format(FCRUtils.pickUpDate));
        dropoffDateTime.setText(fmtToShow.format(FCRUtils.dropOffDate));
        // get(0) has no empty check here, so carpackageItems must hold at least one entry before
        // this fragment starts; the day count is shown with " day" appended.
        rentalPeriod.setText(FCRServiceUtils.carpackageItems.get(0).getDaysBetween() + " day");

        // Toggles the package panel; each open also hides the package rows that have no data and
        // labels the rest.
        tv_inc_exc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sv_inclusionsExclusions.getVisibility() == View.VISIBLE) {
                    sv_inclusionsExclusions.setVisibility(View.GONE);
                    iv_minus_sign.setVisibility(View.GONE);
                    ll_inclusionExclusion.setBackground(getResources().getDrawable(R.drawable.collapse_bg));
                } else {
                    sv_inclusionsExclusions.setVisibility(View.VISIBLE);
                    iv_minus_sign.setVisibility(View.VISIBLE);
                    ll_inclusionExclusion.setBackground(getResources().getDrawable(R.drawable.pd_bg));

                    // The count of inclusions decides how many rows stay: 0 hides all three, 1
                    // keeps only the first, 2 the first two, 3 all three. Each kept row is
                    // labelled from getRateName at the same index. Other counts match no case and
                    // change nothing. Nothing here sets a row back to VISIBLE, so a hidden row
                    // stays hidden while this fragment lives.
                    switch (FCRServiceUtils.carpackageItems.get(0).getInclusions().size()) {
                        case 0:
                            rl_standardPackage.setVisibility(View.GONE);
                            rl_superPackage.setVisibility(View.GONE);
                            rl_superPlusPackage.setVisibility(View.GONE);
                            break;
                        case 1:
                            rl_superPackage.setVisibility(View.GONE);
                            rl_superPlusPackage.setVisibility(View.GONE);
                            tv_package1.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(0));
                            break;
                        case 2:
                            rl_superPlusPackage.setVisibility(View.GONE);
                            tv_package1.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(0));
                            tv_package2.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(1));
                            break;
                        case 3:
                            tv_package1.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(0));
                            tv_package2.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(1));
                            tv_package3.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(2));
                            break;
                    }
                }
            }
        });

        // Opens the detail view for the first package. The rate name, inclusions, exclusions and
        // fuel deposit lists are read at the same index, so the lists must line up by position.
        rl_standardPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_inclusionExclusion.setVisibility(View.GONE);
                ll_selectedPackage.setVisibility(View.VISIBLE);
                tv_packageName.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(0));
                // Raw newlines become <br> because Html.fromHtml treats them as plain whitespace
                // and would run the lines together.
                inclusionsText = FCRServiceUtils.carpackageItems.get(0).getInclusions().get(0).replace("\n", "<br>");
                exclusionsText = FCRServiceUtils.carpackageItems.get(0).getExclusions().get(0).trim().replace("\n", "<br>");
                String depositText = "";
                String depositTag = "";
                // A deposit line is built only when fuel deposits exist. Its text is the amount
                // from this package's index, prefixed with "R" and followed by mopDesc.
                if (FCRServiceUtils.carpackageItems.get(0).getFuelDeposit().size() != 0) {
                    depositText = "R" + FCRServiceUtils.carpackageItems.get(0).getFuelDeposit().get(0) + mopDesc;
                    depositTag = "<font color='#A8218E'>" + getResources().getString(R.string.label_deposit) + "</font>";
                }
                // Without a deposit the exclusions follow the heading directly; otherwise the
                // coloured deposit label and amount come between them.
                if(depositTag.equals(""))
                    tv_packageText.setText(Html.fromHtml("<big><b>" + getResources().getString(R.string.label_inclusions) + "</b></big>" + "<br>" + "<br>" + inclusionsText + "<br>" + "<br>" + "<big><b>" + getResources().getString(R.string.label_exclusions) + "</b></big>" + "<br>" + "<br>" + exclusionsText + "</br>" + "</br>"));
                else
                    tv_packageText.setText(Html.fromHtml("<big><b>" + getResources().getString(R.string.label_inclusions) + "</b></big>" + "<br>" + "<br>" + inclusionsText + "<br>" + "<br>" + "<big><b>" + getResources().getString(R.string.label_exclusions) + "</b></big>" + "<br>" + "<br>" + "<b>" + depositTag + "</b>" + "<br>" + depositText + "</br>" + "<br>" + "<br>" + exclusionsText + "</br>" + "</br>"));

                // Posting the scroll makes it run after the new text is laid out, so it reaches
                // the true top of the new content rather than an old scroll range.
                sv_IncExl.post(new Runnable() {
                    @Override
                    public void run() {
                        sv_IncExl.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });

        // Same as the first package but at index 1. It always emits the deposit markup, which is
        // empty text when no fuel deposits exist.
        rl_superPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_inclusionExclusion.setVisibility(View.GONE);
                ll_selectedPackage.setVisibility(View.VISIBLE);
                tv_packageName.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(1));
                inclusionsText = FCRServiceUtils.carpackageItems.get(0).getInclusions().get(1).replace("\n", "<br>");
                exclusionsText = FCRServiceUtils.carpackageItems.get(0).getExclusions().get(1).trim().replace("\n", "<br>");
                String depositText = "";
                String depositTag = "";
                if (FCRServiceUtils.carpackageItems.get(0).getFuelDeposit().size() != 0) {
                    // If the fuel deposit list is non-empty it must have at least two entries, or
                    // get(1) throws inside the click handler.
                    depositText = "R" + FCRServiceUtils.carpackageItems.get(0).getFuelDeposit().get(1) + mopDesc;
                    depositTag = "<font color='#A8218E'>" + getResources().getString(R.string.label_deposit) + "</font>";
                }
                tv_packageText.setText(Html.fromHtml("<big><b>" + getResources().getString(R.string.label_inclusions) + "</b></big>" + "<br>" + "<br>" + inclusionsText + "<br>" + "<br>" + "<big><b>" + getResources().getString(R.string.label_exclusions) + "</b></big>" + "<br>" + "<br>" + "<b>" + depositTag + "</b>" + "<br>" + depositText + "</br>" + "<br>" + "<br>" + exclusionsText + "</br>" + "</br>"));

                sv_IncExl.post(new Runnable() {
                    @Override
                    public void run() {
                        sv_IncExl.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });

        // Third package, index 2; it needs three entries in each parallel list and, if any fuel
        // deposit exists, three deposit entries.
        rl_superPlusPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_inclusionExclusion.setVisibility(View.GONE);
                ll_selectedPackage.setVisibility(View.VISIBLE);
                tv_packageName.setText(FCRServiceUtils.carpackageItems.get(0).getRateName().get(2));
                inclusionsText = FCRServiceUtils.carpackageItems.get(0).getInclusions().get(2).replace("\n", "<br>");
                exclusionsText = FCRServiceUtils.carpackageItems.get(0).getExclusions().get(2).trim().replace("\n", "<br>");
                String depositText = "";
                String depositTag = "";
                if (FCRServiceUtils.carpackageItems.get(0).getFuelDeposit().size() != 0) {
                    depositText = "R" + FCRServiceUtils.carpackageItems.get(0).getFuelDeposit().get(2) + mopDesc;
                    depositTag = "<font color='#A8218E'>" + getResources().getString(R.string.label_deposit) + "</font>";
                }
                tv_packageText.setText(Html.fromHtml("<big><b>" + getResources().getString(R.string.label_inclusions) + "</b></big>" + "<br>" + "<br>" + inclusionsText + "<br>" + "<br>" + "<big><b>" + getResources().getString(R.string.label_exclusions) + "</b></big>" + "<br>" + "<br>" + "<b>" + depositTag + "</b>" + "<br>" + depositText + "</br>" + "<br>" + "<br>" + exclusionsText + "</br>" +"</br>"));

                sv_IncExl.post(new Runnable() {
                    @Override
                    public void run() {
                        sv_IncExl.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });

        tv_TnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection state is checked again on each tap, so a network that drops after
                // start gives the toast instead of a failed download.
                cd = new ConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    new PDFAsync().execute();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ERROR_no_network), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Tapping the selected-package bar returns to the package rows, always expanded and with
        // the expanded background.
        ll_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_selectedPackage.setVisibility(View.GONE);
                ll_inclusionExclusion.setVisibility(View.VISIBLE);
                sv_inclusionsExclusions.setVisibility(View.VISIBLE);
                ll_inclusionExclusion.setBackground(getResources().getDrawable(R.drawable.pd_bg));

                sv_IncExl.post(new Runnable() {
                    @Override
                    public void run() {
                        sv_IncExl.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
        // The quote XML is passed as the task argument, but doInBackground works only on the
        // shared carpackageItems.
        new PackagesAsync().execute(FCRUtils.quoteXml);
    }

    /**
     * Maps the stored payment method code to the text shown after each deposit amount. Each known
     * code returns at once with a fixed suffix, and a missing key reads as "", which matches none
     * of them. Unknown codes fall through to text built from the deposit breakdown of the first
     * package item.
     */
    public void getMopDesc() {
        String mop = prefs.getString("mop", "");

        switch (mop) {
            case "CC":
                mopDesc= " + Renters Responsibility + Rental Value";
                return;
            case "BB":
                mopDesc = " Deposit is included";
                return;
            case "PBB":
                mopDesc = " + Renters Responsibility";
                return;
            case "SCC":
                mopDesc = ", Rental Value + Renters Responsibility";
                return;
            case "EFS":
                mopDesc = "";
                return;
        }
        // Unknown payment method: derive the description from the deposit breakdown
        mopDesc = FCRServiceUtils.carpackageItems.get(0).getDepositBreakdown().replace("Deposit", "").trim();
        // Breakdown "Deposit + Rental Value" becomes "+ Rental Value" after removal and trim, then
        // " + " plus " Rental Value", which gives " +  Rental Value".
        if(mopDesc.startsWith("+"))
            mopDesc = " + " + mopDesc.substring(1, mopDesc.length());
        // "Rental Value + Deposit" trims to "Rental Value +" and becomes " + Rental Value ". When
        // the text already begins with " + " from the step above, no second prefix is added.
        if(mopDesc.endsWith("+"))
            mopDesc = (mopDesc.startsWith(" + ") ? "" : " + ") + mopDesc.substring(0, mopDesc.length()-1);
    }

    /**
     * Filters out cars marked unavailable and loads the rest into the list under the shared
     * loading spinner.
     */
    private class PackagesAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            spinner.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... request) {
            try {
                // With no package items the task does nothing and only hides the spinner.
                if (!FCRServiceUtils.carpackageItems.isEmpty()) {
                    ArrayList<Cars> cars = FCRServiceUtils.carpackageItems.get(0).getCarsList();

                    // Drop unavailable cars from the shared list
                    for (int i = 0; i < cars.size();) {
                        // The index moves on only when a car is kept, so the car that shifts into
                        // slot i after a removal is checked next. For example, Yes, No, No, Yes
                        // leaves Yes, Yes. The match ignores case, and a car whose availability is
                        // null throws and stops the whole task.
                        if (cars.get(i).getAvailable().equalsIgnoreCase("No")) {
                            FCRServiceUtils.carpackageItems.get(0).getCarsList().remove(i);
                            continue;
                        }
                        i++;
                    }

                    // The adapter is built off the UI thread; only the setAdapter call below
                    // touches a view.
                    adapter = new CarPackageAdapter(getActivity(), getParentFragment());
                    for (int i = 0; i < FCRServiceUtils.carpackageItems.get(0).getCarsList().size(); i++) {
                        adapter.addItem(FCRServiceUtils.carpackageItems.get(0).getCarsList().get(i));
                    }

                    // Views may be changed only on the UI thread, so the adapter is attached
                    // through runOnUiThread. An empty adapter is never attached.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!adapter.isEmpty())
                                    listCarPackage.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed only if it is still showing.
            if(spinner.isShowing())
                spinner.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads and opens the rental terms PDF while the shared spinner is shown.
     */
    private class PDFAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            spinner.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... request) {
            downloadFile("https://www.vehicle-hire.example/TC/Rental_Agreement.pdf");
            // "success" is returned whatever downloadFile reports, so onPostExecute cannot tell a
            // failed download apart.
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            spinner.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches path with a GET, saves the body as t.pdf in app-private storage through request,
     * then opens it. Returns false only when the outer block throws. Failures in the request, save
     * or launch are printed and still return true.
     */
    public boolean downloadFile(String path) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(path);
            try {
                HttpResponse response = client.execute(get);
                // The String that request returns is not checked here; a failed save deletes the
                // file, so the exists check below catches it instead.
                request(response, "t.pdf");
                File file = new File(getActivity().getFilesDir() + "/t.pdf");
                PackageManager pm = getActivity().getPackageManager();
                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                testIntent.setType("application/pdf");
                // Queries for any activity that accepts the PDF MIME type, so startActivity is not
                // called when no viewer is installed.
                List<ResolveInfo> list = pm.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (file.exists()) {
                    if (list.size() > 0 && file.isFile()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The private file is exposed through a FileProvider content URI with
                        // authority "<package name>.fileprovider". FLAG_GRANT_READ_URI_PERMISSION
                        // lets the external viewer read it.
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        System.out.println("NO APPs TO OPEN PDFs.");
                    }

                } else {
                    System.out.println("FILE DOES NOT EXIST.");
                }

            } catch (Exception e) {
                System.out.println("Failed!");
                e.printStackTrace();
            }
            // Runs after the inner block in all cases, because that block catches every Exception;
            // it releases the client's connections.
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Streams the response body into an app-private file named fileName and returns "" on success
     * or "Error" on failure. MODE_PRIVATE replaces any earlier file of the same name. The
     * try-with-resources block closes both streams on every path.
     */
    public String request(HttpResponse response, String fileName) {
        String result = "";
        try (InputStream in = response.getEntity().getContent();
             FileOutputStream f = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE)) {

            byte[] buffer = new byte[in.toString().length()];

            int len1 = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // len1 bytes actually read.
            while ((len1 = in.read(buffer)) > 0) {
                f.write(buffer, 0, len1);
            }
        } catch (Exception e) {
            result = "Error";
            // a partial file is not opened as the terms
            getActivity().deleteFile(fileName);
        }
        return result;
    }

}
