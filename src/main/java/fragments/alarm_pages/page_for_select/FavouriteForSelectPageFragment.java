package fragments.alarm_pages.page_for_select;

import adapters.FavouritesExpandableAdapter;
import adapters.RadioStationAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import data_base.models.FavouritesExpandableModel;
import data_base.models.RadioStation;

import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadFavouritesDataBaseCallback;
import interfaces.constants.Constants;

import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.StoreUserData;

/**
 * Favourites for picking the alarm station, grouped or simple as the user's setting says. The id
 * FAVOURITES_ALARM is used for the read, the adapters and every observer registration; the
 * single-slot favourites callbacks stay with the main favourites page.
 */
public class FavouriteForSelectPageFragment extends Fragment implements UpdateRadioStationsCallback,
        SelectPageCallback, ReadFavouritesDataBaseCallback, FillDataBaseFinished {

    private Activity activity;
    private View view;
    private ExpandableListView listView;
    private ListView listViewSimple;
    private View headerForRefreshListView;
    private View headerForRefreshContent;
    private View emptyList;
    private View progress;

    private boolean isGroupedEnable;
    private boolean requestFinished;
    private StoreUserData storeUserData;
    private MediaController mediaController;

    public FavouriteForSelectPageFragment() {}

    public static FavouriteForSelectPageFragment newInstance(boolean isJustForSelect) {
        FavouriteForSelectPageFragment fragment = new FavouriteForSelectPageFragment();
        Bundle args = new Bundle();
        args.putBoolean("isJustForSelect", isJustForSelect);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isJustForSelect() {
        return getArguments() != null && getArguments().getBoolean("isJustForSelect", false);
    }

    /**
     * A non-empty list shows the list frame, an empty one the empty text.
     */
    private void detectListIsEmpty(List<?> list) {
        boolean isEmpty = list.size() <= 0;
        headerForRefreshListView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        headerForRefreshContent.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        emptyList.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and reads the favourites, unless the catalogue is being fetched; then
     * onFinished calls this again.
     */
    private void makeRequest() {
        requestFinished = false;
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (!JSONManager.getJsonManager().isFetchNow()) {
            DataBaseClient.get().readFavourites(this, Constants.FAVOURITES_ALARM, this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept, so setup and registration run once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_favourites, container, false);
            listView = (ExpandableListView) view.findViewById(R.id.list_view);
            listViewSimple = (ListView) view.findViewById(R.id.list_view_simple);
            headerForRefreshListView = view.findViewById(R.id.header_for_refresh_list_view);
            headerForRefreshContent = view.findViewById(R.id.header_for_refresh_content);
            emptyList = view.findViewById(R.id.empty_list);
            progress = view.findViewById(R.id.progress);

            storeUserData = StoreUserData.getInstance();
            mediaController = MediaController.getInstance();

            // DataBaseClient answers grouped or simple by the same setting.
            isGroupedEnable = storeUserData.isListGrouped();
            listView.setVisibility(isGroupedEnable ? View.VISIBLE : View.GONE);
            listViewSimple.setVisibility(isGroupedEnable ? View.GONE : View.VISIBLE);
            // Favourites are not edited on this screen, so pulling to refresh is switched off.
            headerForRefreshListView.setEnabled(false);
            headerForRefreshContent.setEnabled(false);

            mediaController.registerObserverForFillDataBaseFinishedCallback(Constants.FAVOURITES_ALARM, this);
            mediaController.registerObserverForMediaUpdate(Constants.FAVOURITES_ALARM, this);
            mediaController.registerObserverForSelectPage(Constants.FAVOURITES_ALARM, this);
            makeRequest();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks return early once this is null.
        activity = null;
    }

    @Override
    public void onError(Throwable throwable) {
        if (activity == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        Toast.makeText(activity, AppUtils.getInstance().getStringFromResource(activity, R.string.error_request),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on a background thread when the catalogue fill ends.
     */
    @Override
    public void onFinished() {
        final Activity ac = activity;
        if (ac == null) {
            return;
        }
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    makeRequest();
                }
            }
        });
    }

    /**
     * The simple list follows the 'magic sort' cache like the main favourites page. A result of
     * the other kind (the read slot is shared) is treated as an error.
     */
    @Override
    public void onResult(List<FavouritesExpandableModel> grouped, List<RadioStation> simple,
                         List<RadioStation> sorted, int count) {
        if (activity == null) {
            return;
        }
        if (isGroupedEnable ? grouped == null : simple == null) {
            onError(new Throwable("NULL STATIONS"));
            return;
        }
        requestFinished = true;
        if (isGroupedEnable) {
            FavouritesExpandableAdapter adapter = new FavouritesExpandableAdapter(grouped, activity, listView, Constants.FAVOURITES_ALARM);
            adapter.isJustForSelect(isJustForSelect());
            listView.setAdapter(adapter);
            detectListIsEmpty(grouped);
        } else {
            List<RadioStation> list = storeUserData.isListSortedCache() && sorted != null ? sorted : simple;
            RadioStationAdapter adapter = new RadioStationAdapter(list, activity, listViewSimple, Constants.FAVOURITES_ALARM);
            adapter.isJustForSelect(isJustForSelect());
            listViewSimple.setAdapter(adapter);
            detectListIsEmpty(list);
        }
    }

    @Override
    public void onWaiting() {
    }

    /**
     * Reads again if no result has arrived, e.g. when another page took the shared read slot.
     */
    @Override
    public void pageSelected() {
        if (activity != null && !requestFinished) {
            makeRequest();
        }
    }

    @Override
    public void updateMedia(RadioStation radioStation, short state, short key) {
        if (activity == null) {
            return;
        }
        // Redraws the visible rows of the active list without a new adapter.
        (isGroupedEnable ? listView : listViewSimple).invalidateViews();
    }
}
