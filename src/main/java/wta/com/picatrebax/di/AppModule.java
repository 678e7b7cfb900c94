package wta.com.picatrebax.di;

import android.content.Context;

import dagger.Binds;
import dagger.android.support.AndroidSupportInjectionModule;

import wta.com.picatrebax.app.WTAApp;

@dagger.Module(includes = {AndroidSupportInjectionModule.class, InjectorsModule.class})
public abstract class AppModule {
    //    must be abstract for dagger2 to link to implementations
    @Binds
    abstract Context applicationContext(WTAApp mainApp);
}
