/*
 * Lets the user pick origin, destination, day and tour from four spinners, then opens
 * ResultActivity with those choices. The lists are loaded once in onCreate. onViewCreated fills
 * each spinner and restores the id last saved for it in a private SharedPreferences file. onSearch
 * writes the four ids back there before launching, so the next visit opens on the same choices.
 * Both city spinners share one list, and the swap button exchanges their positions.
 */
package ar.com.talmedex.akoko.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.activity.ResultActivity;
import ar.com.talmedex.akoko.common.Constants;
import ar.com.talmedex.akoko.db.model.BaseModel;
import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.Day;
import ar.com.talmedex.akoko.db.model.Tour;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

public class SearchFragment extends BaseFragment {

    /**
     * onSearch casts selected items to City, Day and Tour, so each list must hold the matching
     * BaseModel subclass.
     */
    List<? extends BaseModel> days;
    List<? extends BaseModel> cities;
    List<? extends BaseModel> tours;

    @BindView(R.id.spFrom)
    Spinner spFrom;

    @BindView(R.id.spTo)
    Spinner spTo;

    @BindView(R.id.spDay)
    Spinner spDay;

    @BindView(R.id.spTour)
    Spinner spTours;

    @Override
    protected Integer getMenuPosition() {
        return 0;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here rather than in onViewCreated lets a rebuilt view reuse the lists without
        // querying again.
        cities = City.list();
        days = Day.list();
        tours = Tour.list();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SharedPreferences s = getSaveState();

        setupSpinner(s, spFrom, cities, Constants.SAVE_STATE.FROM_KEY);
        setupSpinner(s, spTo, cities, Constants.SAVE_STATE.TO_KEY);
        setupSpinner(s, spDay, days, Constants.SAVE_STATE.DAY_KEY);
        setupSpinner(s, spTours, tours, Constants.SAVE_STATE.TOUR_KEY);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }


    private void setupSpinner(SharedPreferences s, Spinner spinner, List<? extends BaseModel> list, String name) {
        // The cast is unchecked, but it holds at run time because generics are erased. The adapter
        // shows each item through its toString text.
        ArrayAdapter<BaseModel> adapter = new ArrayAdapter<>(getActivity(), R.layout.support_simple_spinner_dropdown_item, (List<BaseModel>) list);
        spinner.setAdapter(adapter);

        // Zero means nothing was saved, since getLong returns the 0L default for a missing key.
        // The spinner then stays on its first item.
        long selectedID = s.getLong(name, 0L);

        if (selectedID > 0) {
            int position = 0;
            int i = 0;
            for (BaseModel bm : list) {
                if (bm.id == selectedID) {
                    position = i;
                    break;
                }
                i++;
            }
            // An id found at index 0 and an id not found both leave position 0, which is the
            // spinner's default anyway. For example, a saved id 7 held by the third item selects
            // index 2.
            if (position > 0) {
                spinner.setSelection(position);
            }
        }
    }


    @OnClick(R.id.btnSwapFromTo)
    public void onSwapFromTo(View v) {
        final int fromPosition = spFrom.getSelectedItemPosition();
        final int toPosition = spTo.getSelectedItemPosition();

        // Positions carry over between the two spinners because both are backed by the same cities
        // list.
        spFrom.setSelection(toPosition);
        spTo.setSelection(fromPosition);
    }


    @OnClick(R.id.btnSearch)
    public void onSearch(View v) {

        final City from = (City) spFrom.getSelectedItem();
        final City to = (City) spTo.getSelectedItem();

        // getSelectedItem returns null when the city list is empty, so the search stops here.
        if (from == null || to == null) {
            return;
        }
        final long fromID = from.id;
        final long toID = to.id;

        if (fromID == toID) {
            $toast(getString(R.string.err_from_to_equal));
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.searching),
                getString(R.string.searching_turns) + " " + getString(R.string.please_wait));

        final Day day = (Day) spDay.getSelectedItem();
        final Tour tour = (Tour) spTours.getSelectedItem();

        final SharedPreferences s = getSaveState();
        final SharedPreferences.Editor e = s.edit();
        // commit writes synchronously, so the ids are stored before ResultActivity is started.
        e.putLong(Constants.SAVE_STATE.FROM_KEY, fromID);
        e.putLong(Constants.SAVE_STATE.TO_KEY, toID);
        e.putLong(Constants.SAVE_STATE.DAY_KEY, day.id);
        e.putLong(Constants.SAVE_STATE.TOUR_KEY, tour.id);
        e.commit();

        ResultActivity.createInstance(getActivity(), from, to, day, tour);

        progressDialog.dismiss();

    }


    private SharedPreferences getSaveState() {
        return getActivity().getSharedPreferences(Constants.SAVE_STATE.KEY, Context.MODE_PRIVATE);
    }

}
