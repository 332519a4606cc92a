/*
 * Indicator contract: attached to a ViewFlow, it receives view switch events and scroll positions.
 */
package talrivik.com.ui.bannerview;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    void setViewFlow(ViewFlow view);

    void onScrolled(int h, int v, int oldh, int oldv);
}
