/*
 * Predicate used by DriverCalcSync to link each downloaded calc to a local driver history and to
 * drop calcs that cannot be linked. The value from getDuration is taken as a driver history server
 * id. When no local row has it, the history is fetched through the owner's fetchLocalModel, and
 * the changes collected in a ModelChanges builder are passed to the session's HOS algorithm update
 * manager.
 */
package app.api;

import android.accounts.Account;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IUserSession;

final class DriverCalcLinker
    extends kotlin.jvm.internal.Lambda
    implements kotlin.jvm.functions.Function1
{
    final DriverCalcSync owner;
    final Account account;

    @Override
    public Object invoke(Object o)
    {
        return linkDriverHistory((IDriverCalc) o);
    }

    // Returns true when no driver history exists for the calc, so it gets removed.
    public final boolean linkDriverHistory(IDriverCalc driverCalc)
    {
        long driverHistId = driverCalc.getDuration();
        IDriverHistory driverHistory = DriverCalcSync.getDriverHistoryDbHelper(owner).findByServerId(driverHistId);
        if (driverHistory == null)
        {
            ModelChanges.Builder modelChanges = new ModelChanges.Builder<>();
            driverHistory = owner.fetchLocalModel(account, DriverCalcSync.getDriverHistorySync(owner), DriverCalcSync.getDriverHistoryDbHelper(owner), driverHistId, modelChanges);
            // The session is looked up by account name; with no session or no manager, the
            // collected changes are not passed on. This happens even when the fetch returned null.
            IUserSession userSession = DriverCalcSync.getAppState(owner).findSessionByAccountName(account.name);
            if (userSession != null)
            {
                IHosAlgUpdateManager hosAlgUpdateManager = userSession.getHosAlgUpdateManager();
                if (hosAlgUpdateManager != null)
                {
                    hosAlgUpdateManager.onHistoryChanges(modelChanges.build());
                }
            }
        }
        if (driverHistory == null)
        {
            return true;
        }
        else
        {
            // The server id held in the calc is overwritten with the local history id.
            driverCalc.setDuration(driverHistory.getId());
            return false;
        }
    }

    DriverCalcLinker(DriverCalcSync driverCalcSync, Account account)
    {
        super(1);
        this.owner = driverCalcSync;
        this.account = account;
    }

}
