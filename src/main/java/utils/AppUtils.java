/*
 * A process-wide singleton of Android UI helpers. It highlights list rows and starts or stops
 * marquee titles, sizes a status bar placeholder view, converts dp to pixels, and reads strings,
 * colors, dimensions and drawables from resources, including a darkened color. It also measures
 * bitmaps and the display, finds a list row by adapter position, and wraps Crypto for the field
 * encode and decode used by the JSON jobs. It holds a selected page index and an
 * animation-finished flag, which clear() resets.
 */
package utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.talrario.pcradio.R;

import views.ScrollingTextView;

public class AppUtils implements Serializable {

    /**
     * Size of the array from getDisplayMetrics: width at index 0, height at index 1.
     */
    private static final int ARRAY_SIZE = 2;
    private static final char[] PUNCTUATION = {'.', ',', ';', ':', '!', '?', '-'};

    private static AppUtils appUtilsInstance = new AppUtils();

    private List<Character> alphabet;
    private int selectedPage;
    private boolean animFinished;

    /**
     * The instance is created when the class loads, so this never returns null.
     */
    public static synchronized AppUtils getInstance() {
        return appUtilsInstance;
    }


    private AppUtils() {
        alphabet = new ArrayList<>();
        selectedPage = 0;
        animFinished = true;
    }

    /**
     * index is a position without headers. With any header present it shifts by exactly one, so
     * index 3 becomes row 4; -1 passes through and makes getViewByPosition return null.
     */
    public void changeViewBackgroundAtIndexTo(int index, ListView listView, boolean select) {
        Log.d("pcradio", "update item");
        final int pos;
        if(index == -1
                || listView.getHeaderViewsCount() <= 0) {
            pos = index;
        }
        else {
            pos = index + 1;
        }
        View view = getViewByPosition(pos, listView);
        if(view == null) return;
        // The row layout must contain these four ids with these view types, or the casts or later
        // calls fail.
        ImageView image = (ImageView) view.findViewById(R.id.background_pause);
        ImageView overlay = (ImageView) view.findViewById(R.id.icon_pause);
        ScrollingTextView title = (ScrollingTextView) view.findViewById(R.id.title);
        ScrollingTextView type = (ScrollingTextView) view.findViewById(R.id.type);

        if(select) {
            // Selecting darkens the row, shows the pause icon and starts the marquee; deselecting
            // reverses all three.
            image.setBackgroundResource(R.color.gray_dark_alpha);
            overlay.setVisibility(View.VISIBLE);
            setUpMoveText(title, type);
        }
        else {

            image.setBackgroundResource(R.color.transparent);
            overlay.setVisibility(View.GONE);
            cancelMoveText(title, type);
        }
    }

    public void setStatusBarColor(Activity activity, View statusBarView, int color){
        // A translucent status bar lets content draw under it, so the placeholder view is sized to
        // the bar's height and colored here.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActionBarHeight(activity);
        // Is 0 below KitKat, which collapses the placeholder.
        int statusBarHeight = getStatusBarHeight(activity);

        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = statusBarHeight;

        statusBarView.setBackgroundColor(color);
    }

    public int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi/160, then truncates: 10dp at 480 dpi gives 30 px, 1.5dp at 240 dpi
        // gives 2.25, which becomes 2.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public void setUpMoveText(TextView... textViews) {
        for(TextView textView : textViews) {
            // A marquee needs single-line text with MARQUEE ellipsizing and runs only while the
            // view is focused or selected, hence the focus flags; it repeats 55 times.
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine();
            textView.setMarqueeRepeatLimit(55);
            textView.setHorizontallyScrolling(true);
            textView.setEnabled(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }

    public void cancelMoveText(TextView... textViews) {
        for(TextView textView : textViews) {
            textView.setEllipsize(null);
            textView.setSingleLine();
            textView.setEnabled(true);
            // Dropping focusability together with the null ellipsize stops the scroll.
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
        }
    }

    public String parseGenres(List<String> genres) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (String genre : genres) {
                // Each trimmed genre gets ", " after it; deleteCharAt then removes the last comma,
                // so [" Rock", "Pop "] gives "Rock, Pop " with one trailing space.
                buffer.append(genre.trim() + ", ");
            }
            // An empty list makes this index -2 and throws; the catch swallows that and the result
            // is "".
            buffer.deleteCharAt(buffer.length() - 2);
        } catch (Throwable e) {

        }
        return buffer.toString();
    }

    public int[] getDisplayMetrics(Context mCtx) {
        int arr[] = new int[ARRAY_SIZE];
        WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Reports the size Display.getSize gives for the default display, in pixels.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        arr[0] = width;
        arr[1] = height;
        return arr;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public int sizeOf(Bitmap data) {

        // getByteCount exists from HONEYCOMB_MR1 on. Earlier versions compute the same product by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

    public String getStringFromResource(Context mActivity, int resId) {
        return mActivity.getResources().getString(resId);
    }

    /**
     * An Activity argument picks this overload over the Context one; both return the same string.
     */
    public String getStringFromResource(Activity mActivity, int resId) {
        return mActivity.getResources().getString(resId);
    }

    public int getColorFromResource(Activity mActivity, int resId) {
        return mActivity.getResources().getColor(resId);
    }

    public int getActionBarHeight(Activity mActivity) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Stays 0 when the theme does not define actionBarSize.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mActivity.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * A method to find height of the status bar
     */
    public int getStatusBarHeight(Activity mActivity) {
        int result = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getIdentifier returns 0 when the dimension is not found, which leaves the result 0.
            int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public int getDarkerColorFromResource(Activity mActivity, int resId) {
        int color = getColorFromResource(mActivity, resId);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness changes: a value of 0.5 becomes 0.4, hue and saturation stay, and
        // HSVToColor returns an opaque color.
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public int getDimenFromResource(Activity mActivity, int resId) {
        // getDimension returns pixels as a float, and the cast truncates them.
        return (int) mActivity.getResources().getDimension(resId);
    }

    public Drawable getDrawableFromResource(Context mActivity) {
        // Always the green button drawable, whatever the caller.
        return mActivity.getResources().getDrawable(R.drawable.green_button_background);
    }

    public View getViewByPosition(int pos, ListView listView) {
        if(pos == -1 || listView == null) return null;
        if(listView.getAdapter() == null) return null;
        // The ListView adapter counts header rows too, which is why changeViewBackgroundAtIndexTo
        // adds one.
        if(pos >= listView.getAdapter().getCount()) return null;
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        // An off-screen position gets a new view from the adapter that is not on screen. With
        // first visible 5 and 4 children, rows 5 to 8 map to children 0 to 3, so row 7 is child 2.
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public void showDialogSubscriptions(final AppCompatActivity activity) {
        new fragments.dialogs.DialogPremium().alertDialogView(activity, null);
    }

    public boolean isAnimFinished() {
        return animFinished;
    }

    public void setAnimFinished(boolean animFinished) {
        this.animFinished = animFinished;
    }

    public void clear() {
        // alphabet is left as it is.
        selectedPage = 0;
        animFinished = true;
    }

    public String encode(String toEncoded, int offset) throws Exception {
        // Delegates to Crypto.encrypt with a fixed key string; any exception goes to the caller.
        return Crypto.encrypt("seed", toEncoded);
    }

    public String decode(String toDecoded, int offset) throws Exception {
        // The inverse call that RemoveFromJson uses to recover stream URLs before comparing them.
        return Crypto.decrypt("seed", toDecoded);
    }

}
