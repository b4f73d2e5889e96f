package com.torleria.spointApp.viewModels;

import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.utils.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the repository calls of a screen's view model and drops them when it is cleared. The
 * screens call onCleared themselves when they are destroyed, hence public.
 */
public abstract class BaseViewModel extends ViewModel {

    private final CompositeDisposable disposable = new CompositeDisposable();

    /** Reads on the io scheduler; each result reaches onResult on the main thread. */
    protected <T> Disposable load(Observable<T> source, Consumer<T> onResult) {
        Disposable d = source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        log(e);
                    }
                });
        disposable.add(d);
        return d;
    }

    protected void write(Completable source) {
        write(source, new Action() {
            @Override
            public void run() throws Exception {
            }
        });
    }

    protected void write(Completable source, Action onDone) {
        write(source, onDone, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                log(e);
            }
        });
    }

    /**
     * Writes start on the calling thread, so a document is taken as it is now: callers change and
     * save the same object again right after.
     */
    protected void write(Completable source, Action onDone, Consumer<Throwable> onError) {
        disposable.add(source.observeOn(AndroidSchedulers.mainThread()).subscribe(onDone, onError));
    }

    private void log(Throwable e) {
        Log.e(getClass().getSimpleName(), "request failed: " + e);
    }

    protected static <T> List<T> toList(QuerySnapshot snapshot, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (QueryDocumentSnapshot document : snapshot) {
            list.add(document.toObject(type));
        }
        return list;
    }

    /** The mapped documents that exist, as one list. */
    protected static <T> Observable<List<T>> toList(Observable<DocumentSnapshot> documents, Class<T> type) {
        return documents.filter(new Predicate<DocumentSnapshot>() {
            @Override
            public boolean test(DocumentSnapshot document) throws Exception {
                return document.exists();
            }
        }).map(new Function<DocumentSnapshot, T>() {
            @Override
            public T apply(DocumentSnapshot document) throws Exception {
                return document.toObject(type);
            }
        }).toList().toObservable();
    }

    /** Requests keyed by the other user's uid, which is the document id. */
    protected static List<ContactRequest> contactRequests(QuerySnapshot snapshot) {
        List<ContactRequest> list = new ArrayList<>();
        for (QueryDocumentSnapshot document : snapshot) {
            ContactRequest request = document.toObject(ContactRequest.class);
            request.setKey(document.getId());
            list.add(request);
        }
        return list;
    }

    /** The requests of the given status. */
    protected static List<ContactRequest> withStatus(List<ContactRequest> requests, int status) {
        List<ContactRequest> list = new ArrayList<>();
        for (ContactRequest request : requests) {
            if (request.getRequestStatus() == status) {
                list.add(request);
            }
        }
        return list;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposable.clear();
    }
}
