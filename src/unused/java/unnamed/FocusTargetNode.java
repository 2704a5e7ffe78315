/*
 * A focus-target modifier node that keeps itself linked into a tree of focus targets through
 * modifier locals. It publishes itself under FocusTargetKey.LOCAL, and modifyLocals reads its
 * parent target, event handler, requester handler and customizer from the scope. When one of these
 * changes, it leaves or detaches from the old one and joins or attaches to the new one. attachTo
 * stores the children holder, refreshes on the first attach and sends any pending focus request.
 */
package unnamed;

import androidx.compose.ui.platform.AndroidComposeView;

public final class FocusTargetNode extends ModifierNodeBase implements FocusTargetProvider, FocusTargetConsumer, LayoutAwareNode, LocalConsumer {
    public ChildrenHolder childrenHolder;

    public FocusTargetNode child;
    public final ArrayDeque2 children;
    public FocusEventHandler focusEventHandler;
    public FocusCustomizer focusCustomizer;
    public RequesterHandler requesterHandler;
    public FocusStateHolder focusStateHolder;
    public final ArrayDeque2 focusStates;
    public FocusState focusState;
    public final FocusProperties properties;
    public FocusTargetNode parent;
    public FocusTransactionState focusTransactionState;
    public boolean isAttached;

    public FocusTargetNode() {
        super(NodeKind.FOCUS_TARGET);

        // Children start empty in a backing array of capacity 16.
        FocusTargetNode[] childArray = new FocusTargetNode[16];
        ArrayDeque2 childList = new ArrayDeque2();
        childList.content = childArray;
        childList.size = 0;
        this.children = childList;
        this.focusState = FocusState.Inactive;
        FocusProperties instance = new FocusProperties();
        // Defaults: the node can take focus, and enter, exit and all six directional targets share
        // the same default runner.
        instance.canFocus = true;

        ActionRunner defaultRunner = ActionRunner.DEFAULT;
        instance.enter = defaultRunner;
        instance.exit = defaultRunner;
        instance.previous = defaultRunner;
        instance.next = defaultRunner;
        instance.up = defaultRunner;
        instance.down = defaultRunner;
        instance.left = defaultRunner;
        instance.right = defaultRunner;
        this.properties = instance;
        FocusStateHolder[] holderArray = new FocusStateHolder[16];
        ArrayDeque2 holderList = new ArrayDeque2();
        holderList.content = holderArray;
        holderList.size = 0;
        this.focusStates = holderList;
    }

    @Override
    public final ModifierLocalKey getKey() {
        return FocusTargetKey.LOCAL;
    }

    @Override
    public final Object getValue() {
        return this;
    }

    /**
     * A node counts as valid only while it has a parent focus target.
     */
    @Override
    public final boolean isValid() {
        return this.parent != null;
    }

    @Override
    public final void modifyLocals(ModifierLocalReader scope) {
        FocusTargetNode focusTarget = (FocusTargetNode) scope.read(FocusTargetKey.LOCAL);

        // The removal and re-adding steps below run only when the target read from the scope
        // differs from the stored parent.
        boolean changed = KotlinHelpers.areEqual(focusTarget, this.parent) ^ true;
        if (changed) {
            if (focusTarget == null) {
                // If the parent is gone and the state ordinal is 0 or 2, focus is cleared through
                // the owning view's focus manager; a null holder, owner, view or manager anywhere
                // in that chain skips this.
                int ordinal = this.focusState.ordinal();
                if (ordinal == 0 || ordinal == 2) {
                    ChildrenHolder holder = this.childrenHolder;
                    if (holder != null) {
                        LayoutNodeWrapper owner = holder.owner;
                        if (owner != null) {
                            AndroidComposeView ownerView = owner.ownerView;
                            if (ownerView != null) {
                                FocusManager focusManager = ownerView.getFocusManager();
                                if (focusManager != null) {
                                    ((FocusManagerImpl) focusManager).clearFocus(true);
                                }
                            }
                        }
                    }
                }
            }
            // Moves this node from the old parent's children to the new parent's, so each node
            // sits in at most one parent's list.
            FocusTargetNode oldParent = this.parent;
            if (oldParent != null) {
                ArrayDeque2 oldSiblings = oldParent.children;
                if (oldSiblings != null) {
                    oldSiblings.remove(this);
                }
            }
            if (focusTarget != null) {
                ArrayDeque2 newSiblings = focusTarget.children;
                if (newSiblings != null) {
                    newSiblings.add(this);
                }
            }
        }
        this.parent = focusTarget;
        FocusEventHandler newFocusEventHandler = (FocusEventHandler) scope.read(FocusEventKey.LOCAL);

        // Same swap for the event handler: the old one detaches this node and the new one attaches
        // it, only on a change.
        boolean changed3 = KotlinHelpers.areEqual(newFocusEventHandler, this.focusEventHandler) ^ true;
        if (changed3) {
            FocusEventHandler oldFocusEventHandler = this.focusEventHandler;
            if (oldFocusEventHandler != null) {
                oldFocusEventHandler.detach(this);
            }
            if (newFocusEventHandler != null) {
                newFocusEventHandler.attach(this);
            }
        }
        this.focusEventHandler = newFocusEventHandler;
        RequesterHandler newRequesterHandler = (RequesterHandler) scope.read(RequesterKey.LOCAL);

        // Same swap for the requester handler.
        boolean changed2 = KotlinHelpers.areEqual(newRequesterHandler, this.requesterHandler) ^ true;
        if (changed2) {
            RequesterHandler oldRequesterHandler = this.requesterHandler;
            if (oldRequesterHandler != null) {
                oldRequesterHandler.detach(this);
            }
            if (newRequesterHandler != null) {
                newRequesterHandler.attach(this);
            }
        }
        this.requesterHandler = newRequesterHandler;
        this.focusCustomizer = (FocusCustomizer) scope.read(FocusCustomizerKey.LOCAL);

        // If LocalKey.LOCAL holds a value, unsupported() is called and the method returns, so the
        // state holder, transaction state and refresh below are skipped.
        boolean isEmpty = scope.read(LocalKey.LOCAL) == null;
        if (!isEmpty) {
            BannerMessageHolder.unsupported();
            return;
        }
        this.focusStateHolder = (FocusStateHolder) scope.read(FocusStateKey.LOCAL);
        this.focusTransactionState = (FocusTransactionState) scope.read(FocusTransactions.LOCAL);

        // Refreshes only after all locals have been read, so it sees the new parent and handlers.
        FocusTransactions.refresh(this);
    }

    @Override
    public final void attachTo(ChildrenHolder holder) {
        // getClass() throws NullPointerException on a null holder before any state changes.
        holder.getClass();
        // True only on the first attach, so the refresh below runs once, not on every re-attach.
        boolean equal = this.childrenHolder == null;
        this.childrenHolder = holder;
        if (equal) {
            FocusTransactions.refresh(this);
        }
        // The pending flag is cleared before requestFocus, so a queued request is sent just once.
        if (this.isAttached) {
            this.isAttached = false;
            FocusRequests.requestFocus(this);
        }
    }
}
