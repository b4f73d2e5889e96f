/*
 * Declares the singleton Dagger component that injects SpointApplication, with bindings from the
 * two listed modules; its builder must receive the application through application() before
 * build() is called.
 */
package com.torleria.spointApp.di;

import com.torleria.spointApp.SpointApplication;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, ActivityBuildersModule.class})
public interface AppComponent extends AndroidInjector<SpointApplication> {

    @Component.Builder
    interface Builder {

        @BindsInstance
        Builder application(SpointApplication application);

        AppComponent build();
    }
}
