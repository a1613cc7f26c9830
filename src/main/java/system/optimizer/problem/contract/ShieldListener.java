/*
 * Callback for a refresh and for updates carrying the MonitorShieldService instance.
 */
package system.optimizer.problem.contract;

import system.optimizer.problems.services.MonitorShieldService;

public interface ShieldListener {

    void onRefresh();

    void onShieldUpdate(MonitorShieldService service);
}
