package ble.gatt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * invoke blocks the calling thread until InputReader.run returns, then yields Unit.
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
    
    // Runs the manager's InputReader on the input stream of its connection.
    public final void readStream() {
        GeotabManager manager = this.owner;
        manager.new InputReader(manager.getSocket().getInputStream()).run();
    }
}
