/*
 * Gives the app's Firestore reads and writes as RxJava streams. Each public method wraps its work
 * in defer, so the reference and Task are built at subscription and each subscription makes a new
 * request. One-shot reads go through observe, which emits one snapshot and completes; live queries
 * go through listen, which emits on every change until disposed; writes go through complete. Reads
 * that follow an index, such as a user's groups, follows or blocks, fetch the index collection and
 * then each referenced document one at a time with concatMap. Methods that create documents write
 * the new id into the passed model before storing it, so the caller's object carries its key
 * afterwards.
 */
package com.torleria.spointApp.data.repository;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Constants;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;

/**
 * The app's documents in Firestore, under the root collection that Constants.setupDB chose.
 * Each kind is a document of the root, and its collections hold the data ({x} is an id):
 * <pre>
 * users/users/{uid}                       User
 * trackUsers/trackUsers/{uid}             ID {id, movedAfter8hr}
 * timeline/{uid}/{ddMMyyyy}/timeline/*    LocationData, one per fix of that day
 * notifications/{uid}/{key}               Notification sent to uid
 * set_locations/{uid}/{key}               LocationData: a place uid saved
 * geofences/{uid}/{key}                   LocationData: a fence on uid's place, set by setBy (enters, leaves)
 * followers/{uid}/{followerUid}           ContactRequest of followerUid to uid (SEND pending, ACCEPT)
 * following/{uid}/{followedUid}           ContactRequest: uid's own record of whom it follows
 * blocks/{blockerUid}/{blockedUid}        ID {id = blockedUid}
 * groups/groups/{groupKey}                NewGroup with its members
 * group_members/{uid}/{groupKey}          GroupMember: uid's place in the group
 * chats/{chatId}/{id}                     ChatMessage; chatId is "{uidA}_{uidB}" or a group key
 * recent_chats/{uid}/{chatWithId}         ChatMessage: uid's latest message with a user or group
 * </pre>
 * New documents get Firestore ids, also written into their key (or id) field.
 */
@Singleton
public class DatabaseRepository {

    /** A query's documents, one by one. */
    private static final Function<QuerySnapshot, Iterable<DocumentSnapshot>> DOCUMENTS =
            new Function<QuerySnapshot, Iterable<DocumentSnapshot>>() {
                // Lets concatMapIterable split a snapshot into its documents in query order; an
                // empty result yields no items, so chains built on it complete without emitting.
                @Override
                public Iterable<DocumentSnapshot> apply(QuerySnapshot snapshot) throws Exception {
                    return snapshot.getDocuments();
                }
            };

    /**
     * 36 symbols over six positions give 36^6 = 2,176,782,336 possible codes.
     */
    private static final String INVITE_CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One generator per repository instance, shared by every newInviteCode call.
     */
    private final SecureRandom random = new SecureRandom();

    @Inject
    public DatabaseRepository() {
    }

    /**
     * Every path begins at this document of the root collection. The root name is read from
     * Constants on each call rather than kept, so each request uses the value in effect when it is
     * built.
     */
    private DocumentReference root(String path) {
        return FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION).document(path);
    }

    /**
     * The users document of the root holds a users collection, giving the users/users/{uid} path.
     */
    private CollectionReference users() {
        return root(Constants.FIREBASE_USER_DATA_PATH).collection(Constants.FIREBASE_USER_DATA_PATH);
    }

    /**
     * The Task is already running when it arrives, so callers build it inside defer; built
     * eagerly, a request would start before anyone subscribed and a resubscription would only see
     * the same Task. Success emits the one result and completes, and failure becomes onError.
     * Disposing does not cancel the Task. Task listeners added without an executor run on the main
     * thread, so emissions arrive there.
     */
    private static <T> Observable<T> observe(Task<T> task) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                task.addOnSuccessListener(new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        emitter.onError(e);
                    }
                });
            }
        });
    }

    /** Every state of the query, until disposed. */
    private static Observable<QuerySnapshot> listen(Query query) {
        return Observable.create(new ObservableOnSubscribe<QuerySnapshot>() {
            @Override
            public void subscribe(ObservableEmitter<QuerySnapshot> emitter) throws Exception {
                // Firestore calls the listener with the current result first and again after every
                // change, each time with the whole snapshot rather than a diff.
                ListenerRegistration registration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                        if (error != null) {
                            // After onError the emitter is finished, and RxJava runs the
                            // cancellable, which removes the listener.
                            emitter.onError(error);
                        } else {
                            emitter.onNext(snapshot);
                        }
                    }
                });
                // Removing the registration on dispose stops Firestore from watching the query;
                // without it the listener would keep running and delivering into a disposed
                // emitter.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        registration.remove();
                    }
                });
            }
        });
    }

    /**
     * Package-private so AuthRepository can reuse it; the Task's result value is dropped, and only
     * success or failure reaches the subscriber.
     */
    static Completable complete(Task<?> task) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                task.addOnSuccessListener(new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        emitter.onComplete();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        emitter.onError(e);
                    }
                });
            }
        });
    }

    public Observable<DocumentSnapshot> getUserInfo(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // A missing user document is not an error: it arrives as a snapshot whose exists()
                // is false.
                return observe(users().document(uid).get());
            }
        });
    }

    /** The user documents of the ids, in order. */
    public Observable<DocumentSnapshot> getUsersInfo(List<String> uids) {
        // concatMap fetches one uid at a time in list order, so results keep the order of uids. A
        // duplicate id is fetched twice, an empty list completes at once, and the first failed
        // fetch ends the stream with that error, so the remaining ids are not fetched.
        return Observable.fromIterable(uids).concatMap(new Function<String, ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> apply(String uid) throws Exception {
                return getUserInfo(uid);
            }
        });
    }

    public Completable setUser(String uid, User user) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // set without merge replaces the whole document with User's current properties, so
                // a field stored earlier but null on this object is written as null.
                return complete(users().document(uid).set(user));
            }
        });
    }

    /** Users whose location lies between the two corners (a latitude band, as GeoPoints order). */
    public Observable<QuerySnapshot> getNearByUsers(GeoPoint southWest, GeoPoint northeast) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // GeoPoints compare by latitude, then longitude, so longitude only matters at the
                // bounds. With corners (10, 20) and (11, 21), a user at (10.5, 150) is returned,
                // while one at (10, 5) is not, because its latitude equals the lower bound and 5
                // is below 20. Documents without a location field are skipped by the range filter.
                return observe(users().whereGreaterThanOrEqualTo("location", southWest)
                        .whereLessThanOrEqualTo("location", northeast).get());
            }
        });
    }

    /** Users whose column starts with text, a page after the given document. */
    public Observable<QuerySnapshot> searchUsers(String column, String text, DocumentSnapshot after, int limit) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                Query query = users().orderBy(column).whereGreaterThanOrEqualTo(column, text)
                        .whereLessThanOrEqualTo(column, text + "\uf8ff").limit(limit);
                // For paging, pass null for the first page and the last document of the previous
                // page after that; startAfter continues from that document's value of column.
                return observe((after == null ? query : query.startAfter(after)).get());
            }
        });
    }

    public Completable setTrackUser(ID id) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // The document id is id.getId(), so each tracked user has one document that every
                // call overwrites. A null id makes document() throw, and defer passes that on as
                // the Completable's error.
                return complete(root(Constants.FIREBASE_TRACK_USER_PATH)
                        .collection(Constants.FIREBASE_TRACK_USER_PATH).document(id.getId()).set(id));
            }
        });
    }

    private CollectionReference timeline(String uid, String date) {
        // One document per day under the user's collection, each holding that day's samples; a
        // date written in another format starts a separate day.
        return root(Constants.FIREBASE_TIMELINE_PATH).collection(uid).document(date).collection(Constants.FIREBASE_TIMELINE_PATH);
    }

    /** Appends a fix to the user's location history of the given day. */
    public Completable updateLocationData(String uid, String date, LocationData locationData) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // add creates a new auto-id document on each call, so a resubscription stores the
                // sample twice; the generated id is not written into the LocationData.
                return complete(timeline(uid, date).add(locationData));
            }
        });
    }

    /** The fixes of the user's day, oldest first. */
    public Observable<QuerySnapshot> getTimeline(String uid, String date) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Ascending by timestamp; every sample written from LocationData carries one, as
                // the field is a primitive long.
                return observe(timeline(uid, date).orderBy("timestamp").get());
            }
        });
    }

    private CollectionReference notifications(String uid) {
        return root(Constants.FIREBASE_NOTIFICATION_PATH).collection(uid);
    }

    /** Stores a notification under its recipient: a new one gets a key, a known one is rewritten. */
    public Completable updateNotification(String uid, Notification notification) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                if (notification.getKey() == null) {
                    // document() only generates a random id locally, without a request, so the key
                    // exists before the write and is stored inside the document. The caller's
                    // notification keeps the key, so a later call, or a retry of this one,
                    // rewrites the same document instead of adding another.
                    notification.setKey(notifications(uid).document().getId());
                }
                return complete(notifications(uid).document(notification.getKey()).set(notification));
            }
        });
    }

    /** A page of the user's notifications of the given types, newest first, after the given document. */
    public Observable<QuerySnapshot> getNotifications(String uid, List<String> types, DocumentSnapshot after, int limit) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // An "in" filter needs a non-empty list, so an empty types list fails when the
                // query is built and the Observable errors. Pass the last document of a page as
                // after to get the next page, or null for the first.
                Query query = notifications(uid).whereIn("notificationType", types)
                        .orderBy("timestamp", Query.Direction.DESCENDING).limit(limit);
                return observe((after == null ? query : query.startAfter(after)).get());
            }
        });
    }

    private CollectionReference setLocations(String uid) {
        return root(Constants.FIREBASE_SET_LOCATION_PATH).collection(uid);
    }

    /** The places the user saved. */
    public Observable<QuerySnapshot> getSetLocations(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // No order is given, so Firestore returns the places by document id, which for
                // generated keys is not creation order.
                return observe(setLocations(uid).get());
            }
        });
    }

    public Completable setLocation(String uid, LocationData location) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                if (location.getKey() == null) {
                    // Same key scheme as updateNotification: a new place gets a generated key that
                    // is stored inside it and left on the caller's object.
                    location.setKey(setLocations(uid).document().getId());
                }
                return complete(setLocations(uid).document(location.getKey()).set(location));
            }
        });
    }

    public Completable deleteLocation(String uid, String key) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Deleting a key that does not exist still completes. Only the saved place is
                // removed; fences under geofences/{uid} are separate documents removed through
                // deleteGeofence.
                return complete(setLocations(uid).document(key).delete());
            }
        });
    }

    private CollectionReference geofences(String uid) {
        return root(Constants.FIREBASE_GEOFENCE_PATH).collection(uid);
    }

    /** The fences set on the user's places, each by the user who wants to be told. */
    public Observable<QuerySnapshot> getGeofenceLocations(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Fences are filed under the place owner's uid, not under the user who set them,
                // so the fences a user set on other users' places are not in this list.
                return observe(geofences(uid).get());
            }
        });
    }

    public Observable<DocumentSnapshot> getGeofenceLocation(String uid, String key) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // A missing key yields a snapshot whose exists() is false, not an error.
                return observe(geofences(uid).document(key).get());
            }
        });
    }

    /** The fences on the user's places that setBy set. */
    public Observable<QuerySnapshot> getGeofenceLocationsSetBy(String uid, String setBy) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Exact match on the uid of the user who set the fence.
                return observe(geofences(uid).whereEqualTo("setBy", setBy).get());
            }
        });
    }

    /** The fences on the user's place of that name, whoever set them. */
    public Observable<QuerySnapshot> getGeofenceLocationsNamed(String uid, String locationName) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Exact, case-sensitive match on the name, so every fence on places sharing that
                // name comes back together.
                return observe(geofences(uid).whereEqualTo("locationName", locationName).get());
            }
        });
    }

    public Completable setGeofenceLocation(String uid, LocationData location) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                if (location.getKey() == null) {
                    // A fence without a key gets one from the geofences collection. A LocationData
                    // that already carries a key, such as one read from set_locations, keeps it
                    // and is written under that key here.
                    location.setKey(geofences(uid).document().getId());
                }
                return complete(geofences(uid).document(location.getKey()).set(location));
            }
        });
    }

    public Completable deleteGeofence(String uid, String key) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Completes also when the fence does not exist.
                return complete(geofences(uid).document(key).delete());
            }
        });
    }

    /**
     * followers keeps each request under the followed user, named by the follower's uid; following
     * keeps the follower's own copy under the follower. The two sides are written by separate
     * calls.
     */
    private CollectionReference followers(String uid) {
        return root(Constants.FIREBASE_FOLLOWERS_PATH).collection(uid);
    }

    private CollectionReference following(String uid) {
        return root(Constants.FIREBASE_FOLLOWING_PATH).collection(uid);
    }

    /** The request of myId to follow otherId, if any. */
    public Observable<DocumentSnapshot> getFollowerStatus(String otherId, String myId) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // Mind the order of arguments: the document read is followers/{otherId}/{myId}.
                // Whether A asked to follow B is getFollowerStatus(B, A), and exists() false means
                // there is no request.
                return observe(followers(otherId).document(myId).get());
            }
        });
    }

    /** uid's own record of following otherId, if any. */
    public Observable<DocumentSnapshot> getFollowingStatus(String uid, String otherId) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // Reads following/{uid}/{otherId}, the follower's side of the same relation;
                // whether A follows B is getFollowingStatus(A, B).
                return observe(following(uid).document(otherId).get());
            }
        });
    }

    /** The requests to follow uid, pending and accepted. */
    public Observable<QuerySnapshot> getFollowers(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                return observe(followers(uid).get());
            }
        });
    }

    /** The requests to follow uid still waiting for an answer. */
    public Observable<QuerySnapshot> getFollowerRequests(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Only documents whose requestStatus equals CONTACT_REQUEST_SEND; accepted ones
                // are left out.
                return observe(followers(uid).whereEqualTo("requestStatus", Constants.CONTACT_REQUEST_SEND).get());
            }
        });
    }

    public Observable<QuerySnapshot> getFollowing(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Includes pending and accepted entries; getFollowedUsers narrows this to accepted
                // ones.
                return observe(following(uid).get());
            }
        });
    }

    /** Stores followerUid's request to follow uid. */
    public Completable setFollower(String uid, String followerUid, ContactRequest request) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // set replaces any earlier request from the same follower, so writing again with
                // another status changes it in place.
                return complete(followers(uid).document(followerUid).set(request));
            }
        });
    }

    /** Stores uid's record of following followedUid. */
    public Completable setFollowing(String uid, String followedUid, ContactRequest request) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Replaces uid's earlier record for followedUid; the followers side is written by
                // setFollower.
                return complete(following(uid).document(followedUid).set(request));
            }
        });
    }

    /** Ends followerUid following followedUid, or its pending request: both sides are removed. */
    public Completable removeFollow(String followerUid, String followedUid) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // mergeWith subscribes both deletes together and completes when both have. They
                // are not one transaction: if one fails, the merged Completable errors while the
                // other may already have been applied. Missing documents cause no error.
                return complete(followers(followedUid).document(followerUid).delete());
            }
        })
                .mergeWith(Completable.defer(new Callable<CompletableSource>() {
                    @Override
                    public CompletableSource call() throws Exception {
                        return complete(following(followerUid).document(followedUid).delete());
                    }
                }));
    }

    /** Whether otherId blocked myId: the document maps to an ID when it did. */
    public Observable<DocumentSnapshot> getBlockStatus(String otherId, String myId) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // Reads blocks/{otherId}/{myId}; exists() false means otherId has not blocked
                // myId.
                return observe(root(Constants.FIREBASE_BLOCK_PATH).collection(otherId).document(myId).get());
            }
        });
    }

    private CollectionReference groups() {
        return root(Constants.FIREBASE_GROUP_PATH).collection(Constants.FIREBASE_GROUP_PATH);
    }

    private CollectionReference groupMembers(String uid) {
        return root(Constants.FIREBASE_GROUP_MEMBER_PATH).collection(uid);
    }

    /** A key for a group not yet stored. */
    public String newGroupKey() {
        // Generated locally without a request, so the key is known before the group is stored and
        // can be used for setGroup and setGroupMember alike.
        return groups().document().getId();
    }

    /** An invite code for a group not yet stored: six capital letters and digits, as typed to join. */
    public String newInviteCode() {
        StringBuilder code = new StringBuilder();
        // Each of the six characters is drawn uniformly from the 36 symbols. The code is not
        // compared with stored groups here, and getGroupByInviteCode returns every group sharing a
        // code.
        for (int i = 0; i < 6; i++) {
            code.append(INVITE_CODE_CHARACTERS.charAt(random.nextInt(INVITE_CODE_CHARACTERS.length())));
        }
        return code.toString();
    }

    public Observable<DocumentSnapshot> getGroup(String groupKey) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // A deleted or unknown key yields a snapshot whose exists() is false.
                return observe(groups().document(groupKey).get());
            }
        });
    }

    /** The group documents of the groups uid is a member of. */
    public Observable<DocumentSnapshot> getGroupsOf(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // The index documents under group_members/{uid} are named by group key.
                return observe(groupMembers(uid).get());
            }
        })
                .concatMapIterable(DOCUMENTS)
                .concatMap(new Function<DocumentSnapshot, ObservableSource<? extends DocumentSnapshot>>() {
                    @Override
                    public ObservableSource<? extends DocumentSnapshot> apply(DocumentSnapshot member) throws Exception {
                        // Groups are fetched one at a time in index order. An index entry whose
                        // group was deleted still emits a non-existing snapshot, and one failed
                        // fetch ends the stream.
                        return getGroup(member.getId());
                    }
                });
    }

    /** Stores the group under its key. */
    public Completable setGroup(NewGroup group) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // The key must be set first, for example from newGroupKey; a null key makes
                // document() throw, which reaches the subscriber as an error. The write replaces
                // the whole group document including its members list, while users stays out
                // through its @Exclude accessors.
                return complete(groups().document(group.getKey()).set(group));
            }
        });
    }

    public Completable deleteGroup(String groupKey) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Removes only the group document; members' entries under group_members and the
                // group's chat messages stay until deleted through their own methods.
                return complete(groups().document(groupKey).delete());
            }
        });
    }

    /** uid's place in the group, if any. */
    public Observable<DocumentSnapshot> getGroupMemberStatus(String uid, String groupKey) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                // Reads group_members/{uid}/{groupKey}; exists() false means uid has no entry for
                // that group.
                return observe(groupMembers(uid).document(groupKey).get());
            }
        });
    }

    public Completable setGroupMember(String groupKey, GroupMember member) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // The path uses member.getUserId(), so it must be set. Only the member's index
                // entry is written; the members list inside the group document is written by
                // setGroup.
                return complete(groupMembers(member.getUserId()).document(groupKey).set(member));
            }
        });
    }

    public Completable deleteGroupMember(String uid, String groupKey) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Removes only the index entry, not the member from the group document's list.
                return complete(groupMembers(uid).document(groupKey).delete());
            }
        });
    }

    /**
     * chats holds one collection per chat id, recent_chats one per user.
     */
    private CollectionReference chats(String chatId) {
        return root(Constants.FIREBASE_CHATS).collection(chatId);
    }

    private CollectionReference recentChats(String uid) {
        return root(Constants.FIREBASE_RECENT_CHATS_PATH).collection(uid);
    }

    /** The messages of the chat, oldest first, again on every change. */
    public Observable<QuerySnapshot> getChats(String chatId) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Emits the whole ordered message list at once and again after every change;
                // dispose to stop the listener.
                return listen(chats(chatId).orderBy("timestamp"));
            }
        });
    }

    /** Adds a message to the chat; its id is the new document's. */
    public Completable saveChat(String chatId, ChatMessage message) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // The id comes from a new document reference before writing, so the stored message
                // carries it and the caller's message holds it afterwards. Each subscription makes
                // a new reference, so a retry adds a second copy.
                DocumentReference document = chats(chatId).document();
                message.setId(document.getId());
                return complete(document.set(message));
            }
        });
    }

    public Completable deleteChat(String chatId, String id) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Removes only that message; any recent_chats entry that copied it stays
                // unchanged.
                return complete(chats(chatId).document(id).delete());
            }
        });
    }

    /** uid's chats, each by its latest message, newest first, again on every change. */
    public Observable<QuerySnapshot> getRecentMessages(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Live, newest first, emitted whole again after each change.
                return listen(recentChats(uid).orderBy("timestamp", Query.Direction.DESCENDING));
            }
        });
    }

    public Observable<DocumentSnapshot> getRecentMessage(String uid, String chatWithId) {
        return Observable.defer(new Callable<ObservableSource<? extends DocumentSnapshot>>() {
            @Override
            public ObservableSource<? extends DocumentSnapshot> call() throws Exception {
                return observe(recentChats(uid).document(chatWithId).get());
            }
        });
    }

    public Completable saveRecentMessage(String uid, String chatWithId, ChatMessage message) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // One document per chat partner under uid, replaced on each save, so only the
                // latest message is kept. Only uid's side is written, so each participant needs
                // its own call.
                return complete(recentChats(uid).document(chatWithId).set(message));
            }
        });
    }

    public Completable deleteRecentMessage(String uid, String chatWithId) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Completes also when there is no entry.
                return complete(recentChats(uid).document(chatWithId).delete());
            }
        });
    }

    /** The users uid follows (accepted), as their user documents. */
    public Observable<DocumentSnapshot> getFollowedUsers(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Only accepted follows; each document's id is the followed user's uid.
                return observe(following(uid).whereEqualTo("requestStatus", Constants.CONTACT_REQUEST_ACCEPT).get());
            }
        })
                .concatMapIterable(DOCUMENTS)
                .concatMap(new Function<DocumentSnapshot, ObservableSource<? extends DocumentSnapshot>>() {
                    @Override
                    public ObservableSource<? extends DocumentSnapshot> apply(DocumentSnapshot followed) throws Exception {
                        // User documents are fetched one at a time in the order of the following
                        // list; a followed user without a user document yields a non-existing
                        // snapshot.
                        return getUserInfo(followed.getId());
                    }
                });
    }

    /** The users uid blocked, as their user documents. */
    public Observable<DocumentSnapshot> getBlockedUsers(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Each block document is named by the blocked user's uid.
                return observe(root(Constants.FIREBASE_BLOCK_PATH).collection(uid).get());
            }
        })
                .concatMapIterable(DOCUMENTS)
                .concatMap(new Function<DocumentSnapshot, ObservableSource<? extends DocumentSnapshot>>() {
                    @Override
                    public ObservableSource<? extends DocumentSnapshot> apply(DocumentSnapshot blocked) throws Exception {
                        // Fetched one at a time in block list order; the first failed fetch ends
                        // the stream.
                        return getUserInfo(blocked.getId());
                    }
                });
    }

    /** The ids of the users uid blocked. */
    public Observable<List<String>> getBlockedIds(String uid) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                return observe(root(Constants.FIREBASE_BLOCK_PATH).collection(uid).get());
            }
        })
                .concatMapIterable(DOCUMENTS).map(new Function<DocumentSnapshot, String>() {
                    @Override
                    public String apply(DocumentSnapshot document) throws Exception {
                        // toList gathers the ids into one list emitted once, empty when uid
                        // blocked nobody; no user documents are read.
                        return document.getId();
                    }
                }).toList().toObservable();
    }

    /** Stores that uid blocked blockedUid, in the form getBlockStatus reads. */
    public Completable blockUser(String uid, String blockedUid) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // The document is named by blockedUid and holds it as id, with movedAfter8hr left
                // at 0; blocking the same user again rewrites that document.
                ID id = new ID();
                id.setId(blockedUid);
                return complete(root(Constants.FIREBASE_BLOCK_PATH).collection(uid).document(blockedUid).set(id));
            }
        });
    }

    public Completable unblockUser(String uid, String blockedUid) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Completes also when no block existed.
                return complete(root(Constants.FIREBASE_BLOCK_PATH).collection(uid).document(blockedUid).delete());
            }
        });
    }

    /** The groups with that invite code. */
    public Observable<QuerySnapshot> getGroupByInviteCode(String inviteCode) {
        return Observable.defer(new Callable<ObservableSource<? extends QuerySnapshot>>() {
            @Override
            public ObservableSource<? extends QuerySnapshot> call() throws Exception {
                // Exact, case-sensitive match. Codes from newInviteCode are upper case, so a code
                // typed in lower case finds nothing unless the caller converts it. Several groups
                // can share a code, so the snapshot may hold more than one.
                return observe(groups().whereEqualTo("inviteCode", inviteCode).get());
            }
        });
    }
}
