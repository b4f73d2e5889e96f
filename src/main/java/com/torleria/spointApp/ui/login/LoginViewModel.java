package com.torleria.spointApp.ui.login;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.ui.mobile.MobileViewModel;

import javax.inject.Inject;

/**
 * The sign-in state of the login screen: the same as the mobile screen's.
 */
public class LoginViewModel extends MobileViewModel {

    @Inject
    public LoginViewModel(AuthRepository authRepository) {
        super(authRepository);
    }

    /** Public, as the screen clears it itself when it is destroyed. */
    @Override
    public void onCleared() {
        super.onCleared();
    }
}
