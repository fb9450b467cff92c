/*
 * Feeds a ListView with point offers, one row per offer showing its point amount rounded to a
 * whole number, its price to two decimals and a buy button. Rows are inflated once and then
 * recycled, with a view holder stored as each row's tag so the child views are looked up only on
 * inflation. A click hands the offer's id to the fragment given to the constructor. addList
 * replaces the whole list at once.
 */
package sk.ixrenex.android.groupin.core.ui.point;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.post.CommentLayoutCreator;
import sk.ixrenex.android.groupin.integration.model.PointOfferInfo;

public class PointsSelectionAdapter extends BaseAdapter {
	@Inject
	CommentLayoutCreator layoutCreator;

	private List<PointOfferInfo> pointOffers = new ArrayList<PointOfferInfo>();

	private LayoutInflater inflater;

	private final BuyButtonClickListener buyButtonClickListener;

	/**
	 * The fragment is cast to BuyButtonClickListener, so a fragment that does not implement it
	 * fails here with ClassCastException; injection of layoutCreator runs after the other fields
	 * are set.
	 */
	public PointsSelectionAdapter(RoboFragment fragment) {
		inflater = LayoutInflater.from(fragment.getActivity());
		buyButtonClickListener = (BuyButtonClickListener) fragment;
		RoboGuice.getInjector(fragment.getActivity()).injectMembers(this);
	}

	@Override
	public int getCount() {
		return pointOffers.size();
	}

	@Override
	public PointOfferInfo getItem(int position) {
		return pointOffers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return pointOffers.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is either null or a row this adapter built earlier, so its tag is always a
		// PointOfferViewHolder.
		ViewGroup listItem = (ViewGroup) convertView;

		PointOfferViewHolder holder;
		if (listItem == null) {
			Ln.v("View was null, inflating new");

			listItem = (ViewGroup) inflater.inflate(
					R.layout.layout_points_buy_preview, parent, false);

			holder = new PointOfferViewHolder();
			holder.tvPointsValue = (TextView) listItem
					.findViewById(R.id.tv_points_value);
			holder.tvPriceValue = (TextView) listItem
					.findViewById(R.id.tv_price_value);
			holder.btnBuyPoints = listItem
					.findViewById(R.id.btn_buy_points);

			listItem.setTag(holder);
		} else {
			holder = (PointOfferViewHolder) listItem.getTag();
		}

		final PointOfferInfo pointOfferInfo = pointOffers.get(position);

		// Rounded half-up, so 12.5 points shows as "13".
		holder.tvPointsValue.setText(inflater.getContext().getResources()
				.getString(R.string.groupin_points_selection_points_value,
						pointOfferInfo.getPoints().setScale(0, BigDecimal.ROUND_HALF_UP)
								.toPlainString()));
		// Price is rounded half-up to two places, so 4.995 shows as "5.00" and 3 as "3.00".
		holder.tvPriceValue.setText(inflater.getContext().getResources()
				.getString(R.string.groupin_points_selection_price_label,
						pointOfferInfo.getInAppPurchaseGoogle().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
		// The listener is replaced on every bind, so a recycled button reports the offer now in
		// this row, not the one it was first built for.
		holder.btnBuyPoints.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyButtonClickListener.onButtonClicked(pointOfferInfo.getId());
			}
		});

		return listItem;
	}

	/**
	 * A null list leaves the current offers untouched; otherwise the contents are replaced and the
	 * ListView is told to redraw.
	 */
	public void addList(List<PointOfferInfo> list) {
		if (list == null)
			return;
		pointOffers.clear();
		pointOffers.addAll(list);
		notifyDataSetChanged();
	}

	public interface BuyButtonClickListener {
		void onButtonClicked(int itemId);
	}

	private static class PointOfferViewHolder {
		TextView tvPointsValue;
		TextView tvPriceValue;
		View btnBuyPoints;
	}
}
