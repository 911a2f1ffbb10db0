// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa.billing;
import androidx.annotation.NonNull; import androidx.lifecycle.*;
public class GameViewModel extends ViewModel {
    public LiveData<Boolean> isLifetime() { return new MutableLiveData<>(false); }
    public LiveData<Boolean> isMonthlySubscriber() { return new MutableLiveData<>(false); }
    public LiveData<Boolean> isYearlySubscriber() { return new MutableLiveData<>(false); }
    public LiveData<Boolean> hasPremium() { return new MutableLiveData<>(false); }
    public static class GameViewModelFactory implements ViewModelProvider.Factory {
        public GameViewModelFactory(TrivialDriveRepository r) {}
        @NonNull @SuppressWarnings("unchecked") public <T extends ViewModel> T create(@NonNull Class<T> c) { return (T) new GameViewModel(); }
    }
}
