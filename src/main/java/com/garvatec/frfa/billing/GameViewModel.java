/*
 * Exposes the repository's four purchase states to a screen. Each getter hands back the
 * repository's own LiveData, so observers see its updates directly.
 */
package com.garvatec.frfa.billing;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * The purchase states a screen observes, read from the app's one repository.
 */
public class GameViewModel extends ViewModel {

    private final TrivialDriveRepository repository;

    public GameViewModel(TrivialDriveRepository repository) {
        this.repository = repository;
    }

    public LiveData<Boolean> isLifetime() {
        return repository.isLifetime();
    }

    public LiveData<Boolean> isMonthlySubscriber() {
        return repository.isMonthlySubscriber();
    }

    public LiveData<Boolean> isYearlySubscriber() {
        return repository.isYearlySubscriber();
    }

    public LiveData<Boolean> hasPremium() {
        return repository.hasPremium();
    }

    /**
     * Needed because ViewModelProvider can build a model whose constructor takes arguments only
     * through a factory.
     */
    public static class GameViewModelFactory implements ViewModelProvider.Factory {
        private final TrivialDriveRepository repository;

        public GameViewModelFactory(TrivialDriveRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns a GameViewModel whatever class is asked for, so this factory serves only
            // GameViewModel.
            return (T) new GameViewModel(repository);
        }
    }
}
