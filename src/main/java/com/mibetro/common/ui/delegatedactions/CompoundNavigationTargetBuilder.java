/*
 * Static factories return builders that pair one of three target rules with a forward action: root
 * of stack, exact activity class, or one step back. Each composite extends the matching base
 * navigation and adds the forward action. It writes the base state to the parcel first and then
 * the action. Its doForwardNavigation delegates to doForwardNavigationImpl, so a null forward
 * action gives a navigation that only reports NoNavigation.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Composes several activities into one navigation action, which at first navigates back to the activity specified and
 * then executes other navigation action.
 * Also supports specification of just what navigation action to execute.
 */
public abstract class CompoundNavigationTargetBuilder {

  /* *****
   * Factories
   * **** */

  public static CompoundNavigationTargetBuilder createRootTarget() {
    // Each factory returns a new anonymous builder, and each createNavigation call makes a new
    // composite.
    return new CompoundNavigationTargetBuilder() {
      @Override
      public CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
        return new RootTargetComposite(forwardNavigation);
      }
    };
  }

  /**
   * targetActivity is only captured here; a null class fails later, when createNavigation reaches
   * the BaseSimpleTargetNavigation constructor.
   */
  public static CompoundNavigationTargetBuilder createSimpleTarget(final Class<? extends MibetroActivity> targetActivity) {
    return new CompoundNavigationTargetBuilder() {
      @Override
      public CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
        return new SimpleTargetComposite(targetActivity, forwardNavigation);
      }
    };
  }

  public static CompoundNavigationTargetBuilder createGoOneBack() {
    return new CompoundNavigationTargetBuilder() {
      @Override
      public CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
        // A fresh composite per call, so the first-call state of go-one-back is never shared
        // between navigations.
        return new GoOneBackComposite(forwardNavigation);
      }
    };
  }

  /* *****
   * Construction
   * **** */

  public abstract CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation);

  /**
   * Shared by all three composites: a null action returns NoNavigation without touching the
   * activity, otherwise showUI runs on the current activity and ForwardNavigationDone is returned.
   */
  public static CompoundNavigation.NavigationKind doForwardNavigationImpl(BaseActivity currentActivity
    , ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation)
  {
    if (forwardNavigation != null) {
      forwardNavigation.showUI(currentActivity);
      return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }
    else {
      return CompoundNavigation.NavigationKind.NoNavigation;
    }
  }

  public static class SimpleTargetComposite extends BaseSimpleTargetNavigation {

    private final ParcelableDelegatedUIAction<MibetroActivity> _forwardNavigation;

    /* *****
     * MibetroParcelable
     * **** */
    @SuppressWarnings({"unchecked"})
    public SimpleTargetComposite(ParcelReader source) {
      // Base state is read first to mirror writeToParcel, which writes base state before the
      // forward action.
      super(source);
      _forwardNavigation = source.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
      // The order must stay in step with the parcel constructor above.
      super.writeToParcel(out);
      out.writeMibetroParcelable(_forwardNavigation);
    }

    /* *****
     * Construction
     * **** */

    public SimpleTargetComposite(Class<? extends MibetroActivity> targetActivityClass
      , ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation)
    {
      super(targetActivityClass);
      _forwardNavigation = forwardNavigation;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
      return doForwardNavigationImpl(currentActivity, _forwardNavigation);
    }
  }

  public static class RootTargetComposite extends BaseRootTargetNavigation {

    private final ParcelableDelegatedUIAction<MibetroActivity> _forwardNavigation;

    /* *****
     * MibetroParcelable
     * **** */
    @SuppressWarnings({"unchecked"})
    public RootTargetComposite(ParcelReader source) {
      super(source);
      _forwardNavigation = source.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
      super.writeToParcel(out);
      out.writeMibetroParcelable(_forwardNavigation);
    }

    /* *****
     * Construction
     * **** */

    public RootTargetComposite(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
      // The base has no state to set, so only the forward action is stored.
      _forwardNavigation = forwardNavigation;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
      return doForwardNavigationImpl(currentActivity, _forwardNavigation);
    }
  }

  public static class GoOneBackComposite extends BaseGoOneBackNavigation {

    private final ParcelableDelegatedUIAction<MibetroActivity> _forwardNavigation;

    /* *****
     * MibetroParcelable
     * **** */
    @SuppressWarnings({"unchecked"})
    public GoOneBackComposite(ParcelReader source) {
      // The base restores only the first-call flag; the initial activity is not carried through
      // the parcel.
      super(source);
      _forwardNavigation = source.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
      super.writeToParcel(out);
      out.writeMibetroParcelable(_forwardNavigation);
    }

    /* *****
     * Construction
     * **** */

    public GoOneBackComposite(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
      _forwardNavigation = forwardNavigation;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
      return doForwardNavigationImpl(currentActivity, _forwardNavigation);
    }
  }
}
