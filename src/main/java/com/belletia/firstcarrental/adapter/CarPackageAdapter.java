/*
 * Backs a list of rental cars, one row per car with up to three priced package panels, and the
 * click popups and booking navigation for each row. Cars arrive through addItem and are held in
 * CarPackageTags, which getCount, getItem and getView all read by position. getView reuses
 * recycled rows through ViewHolder and fills text, image and panel visibility from the car's rate
 * list. Package names and one-way fees come from the shared static
 * FCRServiceUtils.carpackageItems, always read at entry 0 and indexed by package tier. Taps open
 * text popups through popup() or hand the row and tier to a BookNow fragment.
 */
package com.belletia.firstcarrental.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belletia.firstcarrental.BaseContainerFragment;
import com.belletia.firstcarrental.BookNow;
import com.belletia.firstcarrental.R;
import com.belletia.firstcarrental.model.Cars;
import com.belletia.firstcarrental.model.Rate;
import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.utils.FCRUtils;
import com.belletia.firstcarrental.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiers are handled by position in a car's rate list: index 0 drives the standard panel, 1 the
 * super panel and 2 the super plus panel.
 */
public class CarPackageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the cars in display order, and the list position is the only identity a row has; it
	 * only grows, through addItem.
	 */
	private ArrayList<Cars> CarPackageTags = new ArrayList<Cars>();
	/**
	 * Must be a BaseContainerFragment at click time, because the booking listeners cast it to call
	 * replaceFragment.
	 */
	private Fragment fragment;
	private LayoutInflater inflater;
	/**
	 * One loader for the adapter's lifetime, shared by every row's car image.
	 */
	private ImageLoader imageLoader;

	public CarPackageAdapter(Context c, Fragment fragment) {
		mContext = c;
		this.fragment = fragment;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);
	}

	/**
	 * Appends at the end and notifies the list at once, so each call triggers a refresh; adding
	 * many cars means one refresh per car.
	 */
	public void addItem(Cars curItem) {
		CarPackageTags.add(curItem);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Every row is of one type (getItemViewType), also while the list is still empty
		return 1;
	}

	@Override
	public int getItemViewType(final int position) {
		// Defers to BaseAdapter, which reports type 0 for every position.
		return super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		return CarPackageTags.size();
	}

	@Override
	public Object getItem(int position) {
		return CarPackageTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list order changes.
		return position;
	}

	/**
	 * Any exception while binding is caught and printed, and convertView is returned in whatever
	 * state it reached.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = new ViewHolder();

			// A null convertView means no recycled row is available, so the layout is inflated and
			// every child view looked up once and cached in the holder tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.car_package_items,
						parent, false);

				holder.tv_groupName = (TextView) convertView

				.findViewById(R.id.tv_group_name);

				holder.tv_carName = (TextView) convertView

				.findViewById(R.id.tv_car_name);

				holder.iv_carImage = (ImageView) convertView
						.findViewById(R.id.iv_car);

				holder.tv_standard_packgName = (TextView) convertView
						.findViewById(R.id.tv_packgName1);

				holder.tv_standard_price = (TextView) convertView
						.findViewById(R.id.tv_standard_price);

				holder.tv_standard_price_per_day = (TextView) convertView
						.findViewById(R.id.tv_standard_price_per_day);

				holder.tv_standard_rate_per_day = (TextView) convertView
						.findViewById(R.id.tv_standard_rate_per_day);

				holder.tv_super_packgName = (TextView) convertView
						.findViewById(R.id.tv_packgName2);

				holder.tv_super_price = (TextView) convertView
						.findViewById(R.id.tv_super_price);

				holder.tv_super_price_per_day = (TextView) convertView
						.findViewById(R.id.tv_super_price_per_day);

				holder.tv_super_rate_per_day = (TextView) convertView
						.findViewById(R.id.tv_super_rate_per_day);

				holder.tv_superplus_packgName = (TextView) convertView
						.findViewById(R.id.tv_packgName3);

				holder.tv_superplus_price = (TextView) convertView
						.findViewById(R.id.tv_superplus_price);

				holder.tv_superplus_price_per_day = (TextView) convertView
						.findViewById(R.id.tv_superplus_price_per_day);

				holder.tv_superplus_rate_per_day = (TextView) convertView
						.findViewById(R.id.tv_superplus_rate_per_day);

				holder.ll_car_img = (LinearLayout) convertView
						.findViewById(R.id.ll_car_img);

				holder.ll_stnd = (LinearLayout) convertView
						.findViewById(R.id.ll_stnd_pckg);

				holder.ll_super = (LinearLayout) convertView
						.findViewById(R.id.ll_supr_pckg);

				holder.ll_super_plus = (LinearLayout) convertView
						.findViewById(R.id.ll_supr_plus_pckg);

				holder.iv_standard = (ImageView) convertView
						.findViewById(R.id.iv_standard_desc);

				holder.iv_super = (ImageView) convertView
						.findViewById(R.id.iv_super_desc);

				holder.iv_super_plus = (ImageView) convertView
						.findViewById(R.id.iv_superplus_desc);

				convertView.setTag(holder);

			} else {

				// Recycled rows reuse the holder stored by setTag when the row was first inflated.
				holder = (ViewHolder) convertView.getTag();

			}

			// For example, a group value of B shows as GROUP B.
			holder.tv_groupName.setText("GROUP "
					+ CarPackageTags.get(position).getGroup());

			holder.tv_carName.setText(CarPackageTags.get(position).getCarName());

			// Lifts every StrictMode thread-policy restriction on the calling thread before the
			// image load below runs.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			imageLoader.DisplayImage(
					CarPackageTags.get(position).getImage(),
					holder.iv_carImage);

			List<Rate> rateList = CarPackageTags.get(position).getRateList();

			// Recycled rows may still show panels from an earlier car, so all three are hidden
			// first and only re-shown for tiers that have a cost.
			holder.ll_stnd.setVisibility(View.INVISIBLE);
			holder.ll_super.setVisibility(View.INVISIBLE);
			holder.ll_super_plus.setVisibility(View.INVISIBLE);

			// A car marked NO in any case, or one with no rate list, keeps all panels hidden and
			// gets none of the click listeners below.
			if (!CarPackageTags.get(position).getAvailable()
					.equalsIgnoreCase("NO") && rateList != null) {
				// Only indices 0, 1 and 2 match a branch, so rates past the third are ignored.
				for (int i = 0; i < rateList.size(); i++) {

					// A tier whose cost is an empty string keeps its panel hidden.
					if (i == 0 && !CarPackageTags.get(position).getRateList().get(0).getCost().isEmpty()) {
						holder.ll_stnd.setVisibility(View.VISIBLE);

						// The package label comes from the shared rate-name list at the same tier
						// index, not from the car's own rate.
						holder.tv_standard_packgName.setText(FCRServiceUtils.carpackageItems
								.get(0).getRateName().get(0));

						holder.tv_standard_price.setText("R"
								+ CarPackageTags.get(position).getRateList()
										.get(0).getCost());

						// With per-day 400 and excess 5000 this reads R400 per day | 5000; the
						// excess gets no R prefix here, unlike the popup.
						holder.tv_standard_price_per_day.setText("R"
								+ CarPackageTags.get(position).getRateList()
										.get(0).getPerDay()

								+ " per day | " + CarPackageTags.get(position).getRateList()
										.get(0).getExcess());

						holder.tv_standard_rate_per_day.setText(CarPackageTags.get(position).getRateList()
								.get(0).getKm());
					}
					// Same binding as the standard tier, using rate list entry 1 and rate name 1.
					if (i == 1 && !CarPackageTags.get(position).getRateList().get(1).getCost().isEmpty()) {
						holder.ll_super.setVisibility(View.VISIBLE);

						holder.tv_super_packgName.setText(FCRServiceUtils.carpackageItems
								.get(0).getRateName().get(1));

						holder.tv_super_price.setText("R"
								+ CarPackageTags.get(position).getRateList()
										.get(1).getCost());

						holder.tv_super_price_per_day.setText("R"
								+ CarPackageTags.get(position).getRateList()
										.get(1).getPerDay()
								+ " per day | "
								+ CarPackageTags.get(position).getRateList()
										.get(1).getExcess());

						holder.tv_super_rate_per_day.setText(CarPackageTags.get(position).getRateList()
								.get(1).getKm());
					}

					// Same binding again for entry 2 and rate name 2.
					if (i == 2 && !CarPackageTags.get(position).getRateList().get(2).getCost().isEmpty()) {
						holder.ll_super_plus.setVisibility(View.VISIBLE);

						holder.tv_superplus_packgName.setText(FCRServiceUtils.carpackageItems
								.get(0).getRateName().get(2));

						holder.tv_superplus_price.setText("R"
								+ CarPackageTags.get(position).getRateList()
										.get(2).getCost());

						holder.tv_superplus_price_per_day
								.setText("R"
										+ CarPackageTags.get(position)
												.getRateList().get(2)
												.getPerDay()
										+ " per day | "
										+ CarPackageTags.get(position)
												.getRateList().get(2)
												.getExcess());

						holder.tv_superplus_rate_per_day.setText(CarPackageTags.get(position).getRateList()
								.get(2).getKm());
					}
					

				}

				// Tapping the car image shows its specifications in a popup.
				holder.ll_car_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String amenType = "";
						// Each amenity is added on its own line after the door count.
						for (String ameText : CarPackageTags.get(position)
								.getAmenityList()) {
							amenType = amenType + "\n" + ameText;
						}
						String msg = "Group "
								+ CarPackageTags.get(position).getGroup()
								+ "\n"
								+ CarPackageTags.get(position).getCarName()
								+ "\n"
								+ CarPackageTags.get(position)
										.getEngineCapacity() + "\n"
								+ CarPackageTags.get(position).getTransmission()
								+ "\n"
								+ CarPackageTags.get(position).getCarType()
								+ "\n"
								+ CarPackageTags.get(position).getFuel() + "\n"
								+ CarPackageTags.get(position).getDoorCount()
								+ amenType;
						popup(v, msg);

					}
				});

				// Tapping the standard info icon shows a cost breakdown for rate entry 0 and
				// one-way fee entry 0.
				holder.iv_standard.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String oneWayVal = "";
						// A one-way fee reading free in any case is left out; any other value adds
						// a line such as One Way Fee: R350.
						if (!(FCRServiceUtils.carpackageItems.get(0)
								.getPackageoneway().get(0)
								.equalsIgnoreCase("free"))) {
							oneWayVal = "\nOne Way Fee: R"
									+ FCRServiceUtils.carpackageItems.get(0)
											.getPackageoneway().get(0);
						}
						// A numeric excess such as 5000 shows as R5000, while nil or full value,
						// in any case, are shown as given without the R prefix.
						String ExcessVal="R"+CarPackageTags.get(position)
								.getRateList().get(0).getExcess();
						if(CarPackageTags.get(position)
								.getRateList().get(0).getExcess().equalsIgnoreCase("nil")||CarPackageTags.get(position)
								.getRateList().get(0).getExcess().equalsIgnoreCase("full value"))
						{
							ExcessVal=CarPackageTags.get(position)
								.getRateList().get(0).getExcess();
						}
						String msg = "Currency: ZAR\nPer Day Cost: R"
								+ CarPackageTags.get(position).getRateList()
										.get(0).getPerDay()
								+ "\nResponsibility: "
								+ ExcessVal
								+ "\nFree Km/day: "
								+ CarPackageTags.get(position).getRateList()
										.get(0).getKm()
								+ "\nPer Extra Km: R"
								+ CarPackageTags.get(position).getRateList()
										.get(0).getExtraKm()
								+ oneWayVal
								+ "\nTotal Cost: R"
								+ CarPackageTags.get(position).getRateList()
										.get(0).getCost();

						popup(v, msg);

					}
				});

				// Same breakdown as the standard icon, built from rate entry 1 and one-way fee
				// entry 1.
				holder.iv_super.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String oneWayVal = "";
						if (!(FCRServiceUtils.carpackageItems.get(0)
								.getPackageoneway().get(1)
								.equalsIgnoreCase("free"))) {
							oneWayVal = "\nOne Way Fee: R"
									+ FCRServiceUtils.carpackageItems.get(0)
											.getPackageoneway().get(1);
						}
						String ExcessVal="R"+CarPackageTags.get(position)
								.getRateList().get(1).getExcess();
						if(CarPackageTags.get(position)
								.getRateList().get(1).getExcess().equalsIgnoreCase("nil")||CarPackageTags.get(position)
								.getRateList().get(1).getExcess().equalsIgnoreCase("full value"))
						{
							ExcessVal=CarPackageTags.get(position)
								.getRateList().get(1).getExcess();
						}
						
						String msg = "Currency: ZAR\nPer Day Cost: R"
								+ CarPackageTags.get(position).getRateList()
										.get(1).getPerDay()
								+ "\nResponsibility: "
								+ ExcessVal
								+ "\nFree Km/day: "
								+ CarPackageTags.get(position).getRateList()
										.get(1).getKm()
								+ "\nPer Extra Km: R"
								+ CarPackageTags.get(position).getRateList()
										.get(1).getExtraKm()
								+ oneWayVal
								+ "\nTotal Cost: R"
								+ CarPackageTags.get(position).getRateList()
										.get(1).getCost();
						popup(v, msg);

					}
				});

				// Same breakdown again from rate entry 2 and one-way fee entry 2.
				holder.iv_super_plus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String oneWayVal = "";
						if (!(FCRServiceUtils.carpackageItems.get(0)
								.getPackageoneway().get(2)
								.equalsIgnoreCase("free"))) {
							oneWayVal = "\nOne Way Fee: R"
									+ FCRServiceUtils.carpackageItems.get(0)
											.getPackageoneway().get(2);
						}
						String ExcessVal="R"+CarPackageTags.get(position)
								.getRateList().get(2).getExcess();
						if(CarPackageTags.get(position)
								.getRateList().get(2).getExcess().equalsIgnoreCase("nil")||CarPackageTags.get(position)
								.getRateList().get(2).getExcess().equalsIgnoreCase("full value"))
						{
							ExcessVal=CarPackageTags.get(position)
								.getRateList().get(2).getExcess();
						}
						
						String msg = "Currency: ZAR\nPer Day Cost: R"
								+ CarPackageTags.get(position).getRateList()
										.get(2).getPerDay()
								+ "\nResponsibility: "
								+ ExcessVal
								+ "\nFree Km/day: "
								+ CarPackageTags.get(position).getRateList()
										.get(2).getKm()
								+ "\nPer Extra Km: R"
								+ CarPackageTags.get(position).getRateList()
										.get(2).getExtraKm() + oneWayVal
								+ "\nTotal Cost: R"
								+ CarPackageTags.get(position).getRateList()
										.get(2).getCost();
						popup(v, msg);

					}
				});

				// Tapping a visible package panel opens the booking screen for that car and tier.
				holder.ll_stnd.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// BookNow receives the row index as pos and the tier as packagePos, 0
							// here for standard.
							Bundle b = new Bundle();
							b.putInt("pos", position);
							b.putInt("packagePos", 0);
							// A new BookNow is made per tap and pushed through the host fragment's
							// replaceFragment with true as its second argument.
							BookNow book = new BookNow();
							book.setArguments(b);

							((BaseContainerFragment) fragment)
									.replaceFragment(book, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Same booking hand-off with packagePos 1.
				holder.ll_super.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Bundle b = new Bundle();
							b.putInt("pos", position);
							b.putInt("packagePos", 1);
							BookNow book = new BookNow();
							book.setArguments(b);

							((BaseContainerFragment) fragment)
									.replaceFragment(book, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Same booking hand-off with packagePos 2.
				holder.ll_super_plus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Bundle b = new Bundle();
							b.putInt("pos", position);
							b.putInt("packagePos", 2);
							BookNow book = new BookNow();
							book.setArguments(b);

							((BaseContainerFragment) fragment)
									.replaceFragment(book, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Builds a fresh focusable popup for each call, anchored below the tapped view.
	 */
	private void popup(View v, String message) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = li.inflate(R.layout.pop_pup, null);

		// Width is half the screen width plus 50 pixels, and the height wraps the message.
		PopupWindow popup = new PopupWindow(vi, FCRUtils.screenWidth / 2 + 50,
				LayoutParams.WRAP_CONTENT, true);
		// Giving the popup a background together with outside-touchable lets a touch outside it
		// dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(v);
		popup.update();

		// The text is set after the popup is shown; it still appears because the popup displays
		// this same inflated view.
		TextView tv_pop_up = (TextView) vi.findViewById(R.id.tv_pop_up);

		tv_pop_up.setText(message);
	}

	/**
	 * Caches one row's child views so recycled rows skip repeated findViewById lookups; one text
	 * group and one icon and panel per tier.
	 */
	private class ViewHolder {
		private TextView tv_groupName, tv_carName,

		tv_standard_packgName, tv_standard_price, tv_standard_price_per_day,
				tv_standard_rate_per_day,

				tv_super_packgName, tv_super_price, tv_super_price_per_day,
				tv_super_rate_per_day,

				tv_superplus_packgName, tv_superplus_price,
				tv_superplus_price_per_day, tv_superplus_rate_per_day;
		private ImageView iv_carImage, iv_standard, iv_super, iv_super_plus;

		private LinearLayout ll_car_img, ll_stnd, ll_super, ll_super_plus;
	}

}
