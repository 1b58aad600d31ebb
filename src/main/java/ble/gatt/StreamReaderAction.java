package ble.gatt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * invoke blocks the calling thread until ReaderRunnable.run returns, then yields Unit.
 */
final class StreamReaderAction extends Lambda implements Function0 {
    final GeotabManager owner;
    
    StreamReaderAction(GeotabManager owner) {
        super(0);
        this.owner = owner;
    }
    
    @Override
    public Object invoke() {
        this.readStream();
        return Unit.INSTANCE;
    }
    
    // Runs the manager's ReaderRunnable on the input stream of its connection.
    public final void readStream() {
        GeotabManager manager = this.owner;
        manager.new ReaderRunnable(manager.getCacheObserver().getInputStream()).run();
    }
}
