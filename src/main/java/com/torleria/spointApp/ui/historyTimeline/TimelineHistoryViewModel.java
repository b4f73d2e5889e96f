/*
 * Loads one user's location fixes for a given day and holds them in LiveData for the screen to
 * observe. The screen calls the two-argument getTimeLineDateWise to start a query and observes the
 * no-argument one for results. Each result replaces the previous one.
 */
package com.torleria.spointApp.ui.historyTimeline;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * A user's location history, one day per request.
 */
public class TimelineHistoryViewModel extends BaseViewModel {

    private final DatabaseRepository databaseRepository;
    /**
     * Holds only the latest day's list: a later query overwrites it, and observers get nothing
     * until the first result arrives.
     */
    private final MutableLiveData<List<LocationData>> timeLineDateWise = new MutableLiveData<>();

    @Inject
    public TimelineHistoryViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    /** Posts the day's fixes, oldest first, empty for a day without any. */
    public void getTimeLineDateWise(String userId, String date) {
        load(databaseRepository.getTimeline(userId, date), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                // setValue must run on the main thread, so load has to deliver its results there.
                timeLineDateWise.setValue(toList(snapshot, LocationData.class));
            }
        });
    }

    /**
     * Exposed as read-only LiveData, so only this view model can change the list.
     */
    public LiveData<List<LocationData>> getTimeLineDateWise() {
        return timeLineDateWise;
    }
}
