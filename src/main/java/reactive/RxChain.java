/*
 * Runs a supplier and its side steps as one task on the subscribeOn executor, then hands the value
 * or the first throwable to the observeOn executor. Both executors default to running inline, so
 * an unconfigured chain finishes synchronously inside subscribe. Configuration calls change and
 * return the same instance. Each subscribe calls the source again.
 */
package reactive;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.throwing.ThrowingConsumer;
import app.throwing.ThrowingSupplier;
import disposable.Subscription;

/**
 * A value produced by a supplier, passed through side steps; the first throwable of any step goes to the error
 * consumer. Steps run on the {@link #subscribeOn} executor, the result is delivered on the {@link #observeOn} one.
 */
public final class RxChain<T> {
    private final ThrowingSupplier<T> source;
    /**
     * Steps run in insertion order and all receive the same value; they cannot replace it.
     */
    private final List<ThrowingConsumer<? super T>> steps = new ArrayList<>();
    private Executor subscribeOn = Runnable::run;
    private Executor observeOn = Runnable::run;

    private RxChain(ThrowingSupplier<T> source) {
        this.source = source;
    }

    public static <T> RxChain<T> fromCallable(ThrowingSupplier<T> source) {
        return new RxChain<>(source);
    }

    public RxChain<T> then(ThrowingConsumer<? super T> step) {
        steps.add(step);
        return this;
    }

    public RxChain<T> subscribeOn(Executor executor) {
        subscribeOn = executor;
        return this;
    }

    public RxChain<T> observeOn(Executor executor) {
        observeOn = executor;
        return this;
    }

    public Subscription subscribe(ThrowingConsumer<? super T> onResult, ThrowingConsumer<Throwable> onError) {
        final AtomicBoolean disposed = new AtomicBoolean();
        subscribeOn.execute(() -> {
            T value = null;
            Throwable error = null;
            // A throw from the source or any step skips the remaining steps, and only the error is
            // delivered, even if value was already set.
            try {
                value = source.get();
                for (ThrowingConsumer<? super T> step : steps) {
                    step.accept(value);
                }
            } catch (Throwable t) {
                error = t;
            }
            // Final copies so the delivery lambda can capture them.
            final T result = value;
            final Throwable failure = error;
            observeOn.execute(() -> {
                // Disposal only suppresses delivery; the source and steps still run to completion.
                if (disposed.get()) {
                    return;
                }
                try {
                    if (failure == null) {
                        onResult.accept(result);
                    } else {
                        onError.accept(failure);
                    }
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            });
        });
        return () -> disposed.set(true);
    }
}
