/*
 * Wraps an RxJava Observable in a fluent runner: callers supply the emitting code, set optional
 * next, error and complete callbacks, then call run. The work runs on the io scheduler and every
 * callback is delivered on the Android main thread.
 */
package ar.com.talmedex.akoko.common;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AsyncRunner<T> {

    private Observable<T> observable;

    private Consumer<T> onNext = null;
    private Consumer<? super Throwable> onError = null;
    private Action onComplete = null;

    public AsyncRunner(ObservableOnSubscribe<T> onSubscribe) {
        this.observable = Observable.create(onSubscribe);
    }

    public static AsyncRunner<Object> create(ObservableOnSubscribe<Object> onSubscribe) {
        return create(Object.class, onSubscribe);
    }

    /**
     * The class argument is never read; it only fixes the type parameter so the caller's lambda is
     * typed.
     */
    public static <K> AsyncRunner<K> create(Class<K> clazz, ObservableOnSubscribe<K> onSubscribe) {
        return new AsyncRunner<>(onSubscribe);
    }

    public AsyncRunner<T> onNext(Consumer<T> onNext) {
        this.onNext = onNext;
        return this;
    }

    public AsyncRunner<T> onError(Consumer<? super Throwable> onError) {
        this.onError = onError;
        return this;
    }

    public AsyncRunner<T> onComplete(Action onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public AsyncRunner<T> run() {

        // Callbacks left unset become no-ops, so an error without an onError handler is dropped
        // here instead of reaching RxJava's global error handler.
        if(onNext == null) {
            onNext = o -> {};
        }

        if(onError == null) {
            onError = throwable -> {};
        }

        if(onComplete == null) {
            onComplete = () -> {};
        }

        // Nothing is emitted before this subscribe; since the Observable comes from create, each
        // run call subscribes again and re-executes the emitting code.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onNext,
                        onError,
                        onComplete
                );

        return this;

    }

}
