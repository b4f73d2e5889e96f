/*
 * Loads the users inside a map rectangle and posts them as one list for the near-me screen to
 * filter. Each call replaces the previous list.
 */
package com.torleria.spointApp.ui.main.nearme;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * The users around a point, for the near-me screen to filter.
 */
public class NearMeViewModel extends BaseViewModel {

    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<User>> allUser = new MutableLiveData<>();

    @Inject
    public NearMeViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    /** Users located between the corners. */
    public void loadNearByUser(GeoPoint northeast, GeoPoint southWest) {
        // The parameters arrive northeast first, but the repository takes the south-west corner
        // first, so the order is swapped here. Callers keep passing northeast and then southWest.
        load(databaseRepository.getNearByUsers(southWest, northeast), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                // Posts toList's result without any empty check.
                allUser.setValue(toList(snapshot, User.class));
            }
        });
    }

    public LiveData<List<User>> getAllUser() {
        return allUser;
    }
}
