/*
 * Returns a new LoginViewModel when the requested class is LoginViewModel or a supertype of it,
 * and throws IllegalArgumentException for any other class.
 */
package com.beltetec.cloud.viewModel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the LoginViewModel that the sign-in, registration and main screens share.
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            // Each call builds a fresh instance with no context set.
            return (T) new LoginViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
