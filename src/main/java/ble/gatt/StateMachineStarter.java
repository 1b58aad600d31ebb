/*
 * Kotlin Function0 given to thread() in GeotabManager.start: invoke builds a StateMachineRunnable
 * bound to the manager and runs its loop on the calling thread, returning Unit once the loop ends.
 */
package ble.gatt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StateMachineStarter extends Lambda implements Function0 {
   final GeotabManager manager;

   @Override
   public Object invoke() {
      this.runStateMachine();
      return Unit.INSTANCE;
   }

   public final void runStateMachine() {
      GeotabManager.StateMachineRunnable stateMachine = this.manager.new StateMachineRunnable();
      stateMachine.run();
   }

   StateMachineStarter(GeotabManager manager) {
      super(0);
      this.manager = manager;
   }
}
