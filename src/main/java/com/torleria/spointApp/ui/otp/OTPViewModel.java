package com.torleria.spointApp.ui.otp;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.ui.mobile.MobileViewModel;

import javax.inject.Inject;

/**
 * The sign-in state of the code screen: the same as the mobile screen's.
 */
public class OTPViewModel extends MobileViewModel {

    @Inject
    public OTPViewModel(AuthRepository authRepository) {
        super(authRepository);
    }

    /** Public, as the screen clears it itself when it is destroyed. */
    @Override
    public void onCleared() {
        super.onCleared();
    }
}
