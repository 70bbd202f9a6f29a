package com.htc.home.personalize.olrespicker;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.abstractresource.PrepareThread;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.onlineresource.DummyResource;
import com.htc.home.personalize.onlineresource.OnlineResource;
import com.htc.home.personalize.onlineresource.OnlineResourceList;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.DeckControlAdapter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * Adapter to provide online resources for views to show.
 * Flipper: THUMBNAIL, ICON, LIST.
 *
 */
public class OnlineResourceListAdapter extends DeckControlAdapter
                        implements PrepareThread.NextEvaluater, PrepareThread.Container, Observer{
	/** constant used when no preview file is available for a resource */
	private static final String INVALID_ID = "invalid_id";
	/** see {@link #whoIsNext(Resource.Const[])} for how retry downloading works */
	private static final int RETRY_MAX_COUNT = 3;
	private static final String TAG = OnlineResourceListAdapter.class.getSimpleName();
	/** used to establish bitmap */
	private static final BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/** cached for thumbnail */
	private final Map<String, SoftReference<Bitmap>> thumbCaches = new HashMap<String, SoftReference<Bitmap>>();
	/** like thumbnail, icon, etc */
	private volatile Resource.Const aspect = null;
	/**
	 * The last three positions passed to getView, oldest first. Only the newest is used, as the
	 * starting point of the next-download search.
	 */
	private int[] history = new int[] {-1, -1, -1};
	/** the managed data */
	private OnlineResourceList list = null;
	/** default icon shown while a preview file is not available */
	private SoftReference<Bitmap> prepareIcon = new SoftReference<Bitmap>(null);
	boolean busy = false;
	/** the hosting picker */
	private final OnlineResPicker ctx;
	private final LayoutInflater mInflater;
	private Configuration conf;

	static {
		// init for bitmap usage
		mOptions.inDither = true;
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. Dithering reduces the
		// banding this causes.
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public OnlineResourceListAdapter(OnlineResPicker context) {
		super(context);
		ctx = context;
		mInflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
		conf = ctx.getResources().getConfiguration();
	}

	/** when item(s) accomplished downloading, notify this adapter about the event
	 * @param newList the list to observe, may be null
	 * */
	public void setOnlineResourceList(OnlineResourceList newList) {
		// Detach from the old list so a replaced list no longer triggers update on this adapter.
		if (null != list) list.deleteObserver(this);
		list = newList;
		if (null != list) list.addObserver(this);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list the adapter reports zero items, so getItem is never asked for a position.
		return null == list ? 0 : list.size();
	}

	@Override
	public OnlineResource getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** refactor for special aspect handling
	 * @param aspect theoretically non-null required
	 * @return fake resource aspect
	 */
	Resource.Const fakeAspect(Resource.Const aspect) {
		switch (aspect) {
		case THUMBNAIL:
			aspect = 2 == conf.orientation ? Resource.Const.THUMBNAIL_LANDSCAPE : Resource.Const.THUMBNAIL_PORTRAIT;
			break;
		case ICON:
			aspect = Resource.Const.ICON_PORTRAIT;
			break;
		case LIST:
			aspect = 2 == conf.orientation ? Resource.Const.THUMBNAIL_LANDSCAPE : Resource.Const.THUMBNAIL_PORTRAIT;
			break;
		default:// unsupported
			break;
		}
		return aspect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		history[0] = history[1];
		history[1] = history[2];
		history[2] = position;
		OnlineResource res = getItem(position);
		final Resource.Const status = null == res ? null : ctx.fakeStatus(res);
		final File tmp = null == res ? null : new File(res.getPreviewPath(fakeAspect(aspect)));
		switch (aspect) {
		case THUMBNAIL: {// thumbnail
			// Reuse a recycled view only if it was inflated for the same aspect. A view from
			// another aspect has a different layout.
			if (convertView == null || null == convertView.getTag() || !convertView.getTag().equals(Resource.Const.THUMBNAIL)) {
				convertView = mInflater.inflate(R.layout.panel_picker_item, parent, false);
				convertView.setTag(Resource.Const.THUMBNAIL);
			}

			Bitmap thumbnail = getThumbnailBitmap(res, list.getType());
			ImageView preview = (ImageView) convertView.findViewById(R.id.panel_picker_preview);
			// Re-inflate if the reused view lacks the expected child.
			if(preview == null){
				convertView = mInflater.inflate(R.layout.panel_picker_item, parent, false);
				preview = (ImageView) convertView.findViewById(R.id.panel_picker_preview);
			}
			preview.setImageBitmap(thumbnail);
			// FIXME set thumb avatar and title to which UI element ?
			ImageView downloadedIcon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
			if (res instanceof DummyResource) {
				downloadedIcon.setVisibility(View.GONE);
				final DummyResource dummy = (DummyResource) res;
				if (0 != dummy.flag) {
				}
			} else {
				if (Resource.Const.DOWNLOADING == status) {
					downloadedIcon.setVisibility(View.GONE);
				} else if (Resource.Const.DOWNLOADED == status) {
					int downloadIconId = HtcSkinUtil.getDrawableResIdentifier(ctx, "common_icon_connected", 34078782);
					downloadedIcon.setImageResource(downloadIconId);
					downloadedIcon.setVisibility(View.VISIBLE);
				} else {
					downloadedIcon.setVisibility(View.GONE);
				}
			}
        } break;
        case ICON: {// wallpaper thumbnail
			if (convertView == null || null == convertView.getTag() || !convertView.getTag().equals(Resource.Const.ICON)) {
				convertView = mInflater.inflate(R.layout.olrespicker_item_icon, parent, false);
				convertView.setTag(Resource.Const.ICON);
			}

			ImageView image = (ImageView) convertView.findViewById(R.id.wallpaper);
			if(image == null){
				convertView = mInflater.inflate(R.layout.olrespicker_item_icon, parent, false);
				image = (ImageView) convertView.findViewById(R.id.wallpaper);
			}
			// using wallpaper icon
			if(null != tmp && tmp.exists())
				image.setImageBitmap(BitmapFactory.decodeFile(tmp.getAbsolutePath(), mOptions));
			else {
				// one shared default icon for every item without preview
				if (null == prepareIcon.get()) prepareIcon = new SoftReference<Bitmap>(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.home_picker_wallpaper_default_icon, mOptions));
				image.setImageBitmap(prepareIcon.get());
			}

			/**
			 * DOWNLOADED, indicator icon comes into being
			 * DOWNLOADING, progress comes into being
			 * so other extra status, UI element should leave away from the screen
			 */
			image = (ImageView) convertView.findViewById(R.id.corner_badge);
			ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.corner_pb);
			if (res instanceof DummyResource) {
				image.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
				final DummyResource dummy = (DummyResource) res;
				if (0 != dummy.flag) {
				}
			} else {
				if (Resource.Const.DOWNLOADING == status) {
					image.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
				} else if (Resource.Const.DOWNLOADED == status) {
					int downloadIconId = HtcSkinUtil.getDrawableResIdentifier(ctx, "common_icon_connected", 34078782);
					image.setImageResource(downloadIconId);
					image.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
				} else {
					image.setVisibility(View.GONE);
					pb.setVisibility(View.GONE);
				}
			}
		} break;
        case LIST: {// scene thumbnail
			if (convertView == null || null == convertView.getTag() || !convertView.getTag().equals(Resource.Const.LIST)) {
				convertView = mInflater.inflate(R.layout.listview_item_online, parent, false);
				convertView.setTag(Resource.Const.LIST);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			TextView label = (TextView) convertView.findViewById(R.id.list_item_name);
			RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.radio_button);
			TextView statusTv = (TextView) convertView.findViewById(R.id.list_item_download_status);
			if(icon == null || label == null || radioBtn == null || statusTv == null){
				convertView = mInflater.inflate(R.layout.listview_item_online, parent, false);
				icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
				label = (TextView) convertView.findViewById(R.id.list_item_name);
				radioBtn = (RadioButton) convertView.findViewById(R.id.radio_button);
				statusTv = (TextView) convertView.findViewById(R.id.list_item_download_status);
			}
			if (res instanceof DummyResource) {
				label.setVisibility(View.GONE);
				radioBtn.setVisibility(View.GONE);
				statusTv.setVisibility(View.GONE);
				convertView.findViewById(R.id.downloading).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.listitem_progress).setVisibility(View.VISIBLE);
				icon.setImageBitmap(null);
			} else {
				label.setVisibility(View.VISIBLE);
				radioBtn.setVisibility(View.VISIBLE);
				statusTv.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.downloading).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_progress).setVisibility(View.GONE);
				if (null != tmp && tmp.exists()) {
					BitmapDrawable bd = new BitmapDrawable(ctx.getResources(), tmp.getAbsolutePath());
					icon.setImageDrawable(bd);
				}
				else
					// FIXME set a parametrized default icon
					icon.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.home_picker_scene_default, mOptions));
				label.setText(null == res ? "" : res.getDisplayName());

				// Only the row at ctx.currentSelect is checked. Every other row is explicitly
				// unchecked because rows are recycled.
				if (position == ctx.currentSelect) {
					radioBtn.setChecked(true);
				} else {
					radioBtn.setChecked(false);
				}
				
				if (Resource.Const.DOWNLOADED == status) {
					statusTv.setText(34341397);
				} else if (Resource.Const.DOWNLOADING == status) {
					statusTv.setText(34341396);
				} else {
					statusTv.setText("");
				}
			}
        } break;
		default:
			break;
		}
		return convertView;
	}

	/** get thumbnail bitmap of item refer to given {@link OnlineResource}
	 * @param res
	 * @param type of item, 1 for scene, otherwise wallpaper
	 * @return
	 */
	private Bitmap getThumbnailBitmap(Resource res, int type) {
		Bitmap ret = null;
		// detect thumbnail cache
		String productID = null == res ? INVALID_ID : res.getProductID();
		// fall back to the default thumbnail when no preview file exists
		File tmp = null == res ? null : new File(res.getPreviewPath(fakeAspect(aspect)));
		if (null == tmp || !(tmp.exists())) productID = INVALID_ID;

		SoftReference<Bitmap> cache = thumbCaches.get(productID);
		if (null != cache) {
			ret = cache.get();
		}

		if (null == ret) {
			/** loop for exceptional issue, e.g. OOM, while creating thumb bitmap to be cached, customized count here */
			final int RETRY = 3;
			// On OutOfMemoryError, collects garbage and tries again, up to three times in total.
			for (int i = 0; i < RETRY && null == ret ; i++) {
				try {
					if ( INVALID_ID.equals(productID) ) {
						int resId = StoreDataConsts.DATATYPE_SCENE == type ? R.drawable.home_picker_scene_default : R.drawable.home_picker_wallpaper_default;
						ret = BitmapFactory.decodeResource(ctx.getResources(), resId, mOptions);
					} else {
						ret = BitmapFactory.decodeFile(tmp.getAbsolutePath(), mOptions);
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					Log.w(TAG, "getReflectedThumbnail: exception on create bitmap for thumbnail");
				}
			}
			// A failed decode caches a null reference, which reads as a miss, so the next call
			// tries again.
			cache = new SoftReference<Bitmap>(ret);
			thumbCaches.put(productID, cache);
		}
		return ret;
	}

	/** observer object calling interface which is also responsible to update OnlineResourceList */
	@Override
	public void update(Observable observable, Object data) {
		// data is expected as {status, resource}. A thumbnail status drops that product's cached
		// bitmap. Both null means the whole list changed, so every cached bitmap is dropped. Other
		// statuses leave the cache as is.
		Object[] statusAndResource = (Object[]) data;
		/**thumbCaches does't take charge of icon cache here*/
		Resource.Const oldStatus = (Resource.Const) statusAndResource[0];
		Resource oldResource = (Resource) statusAndResource[1];
		if (
				Resource.Const.THUMBNAIL_LANDSCAPE == oldStatus
				|| Resource.Const.THUMBNAIL_PORTRAIT == oldStatus
				) {
			// Storing null instead of removing works because a null entry is treated as a cache
			// miss.
			thumbCaches.put(oldResource.getProductID(), null);
		} else if (null == oldStatus && null == oldResource) {
			thumbCaches.clear();// rebuild or refactor on huge change is strongly expected
		}
	}

	public Resource.Const getAspect() {
		return aspect;
	}

	public void setAspect(Resource.Const aspect) {
		this.aspect = aspect;
	}

	@Override
	public int whoIsNext(Resource.Const[] anOut) {
		Resource.Const tmp = null == aspect ? null : fakeAspect(aspect);
		if (null == tmp) tmp = Resource.Const.THUMBNAIL_PORTRAIT;
		anOut[0] = tmp;
		int ret;
		do {
			ret = doEvaluateNextForAspect(anOut[0], history[2]);
			if (ret >= 0) break;
			else {
				// rotate through the aspects until one has a candidate
				switch (anOut[0]) {
				case ICON_PORTRAIT:
					anOut[0] = Resource.Const.THUMBNAIL_PORTRAIT;
					break;
				case THUMBNAIL_PORTRAIT:
					anOut[0] = Resource.Const.THUMBNAIL_LANDSCAPE;
					break;
				case THUMBNAIL_LANDSCAPE:
					anOut[0] = Resource.Const.ICON_PORTRAIT;
					break;
				default:
					break;
				}
			}
		} while (anOut[0] != tmp);
		return ret;
	}

	/**
	 * Searches outward from start for an item not yet ready for the aspect and still under the retry limit.
	 * @param aspect
	 * @param start
	 * @return -1 on fail, target on success
	 */
	private int doEvaluateNextForAspect(final Resource.Const aspect, final int start) {
		int ret = -1;
		int highBound = list.size();
		// The bound is inclusive so every index is reached even when start is -1 (no view shown
		// yet). start+size then gives the last item, size-1.
		for (int s = 0; s <= highBound; s ++) {
			final int skip1 = start + s;
			final int skip2 = start - s;
			if ( skip1 >= 0 && skip1 < list.size() && !list.get(skip1).isReady(aspect) && list.get(skip1).getRetryDownloadCount(aspect) < RETRY_MAX_COUNT ) {
				// Every pick counts as a try, so an item is handed out at most RETRY_MAX_COUNT
				// times per aspect, after which it is skipped.
				list.get(skip1).accumulateRetryDownloadCount(aspect);
				ret = skip1;
				break;
			} else if ( skip2 >= 0 && skip2 < list.size() && !list.get(skip2).isReady(aspect) && list.get(skip2).getRetryDownloadCount(aspect) < RETRY_MAX_COUNT ) {
				list.get(skip2).accumulateRetryDownloadCount(aspect);
				ret = skip2;
				break;
			}
		}
		return ret;
	}
}
