/*
 * Holds the content of a banner-type message: primary and secondary text, an action, a trigger
 * spec and a string value, with the type fixed to BANNER in the base class. Value equality covers
 * these five fields. Secondary text, action and trigger may be null, but primary text and value
 * are dereferenced without a check in equals and hashCode, so they must be non-null.
 */
package unnamed;

import com.google.firebase.inappmessaging.model.MessageType;

public final class BannerMessage extends MessageBase {
    public final TextContent primaryText;
    public final TextContent secondaryText;
    public final ActionSpec actionSpec;
    public final TriggerSpec triggerSpec;
    public final String value;

    @Override // unnamed.MessageBase
    public final ActionSpec getActionSpec() {
        return this.actionSpec;
    }

    public BannerMessage(MessageContext messageContext, TextContent textContent, TextContent textContent2, ActionSpec actionSpec, TriggerSpec triggerSpec, String str) {
        super(messageContext, MessageType.BANNER);
        this.primaryText = textContent;
        this.secondaryText = textContent2;
        this.actionSpec = actionSpec;
        this.triggerSpec = triggerSpec;
        this.value = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BannerMessage)) {
            return false;
        }
        BannerMessage bannerMessage = (BannerMessage) obj;
        TriggerSpec otherTrigger = bannerMessage.triggerSpec;
        ActionSpec otherAction = bannerMessage.actionSpec;
        TextContent otherText = bannerMessage.secondaryText;
        // Unequal hash codes prove inequality cheaply before the field-by-field checks; equal
        // hashes still go through the full comparison.
        if (hashCode() != bannerMessage.hashCode()) {
            return false;
        }
        TextContent textContent = this.secondaryText;
        // Null-aware check: two nulls match, while a null against a non-null fails; the same
        // pattern is used for the action and the trigger.
        if (textContent == null && otherText != null || textContent != null && !textContent.equals(otherText)) {
            return false;
        }
        ActionSpec actionSpec = this.actionSpec;
        if (actionSpec == null && otherAction != null || actionSpec != null && !actionSpec.equals(otherAction)) {
            return false;
        }
        TriggerSpec triggerSpec = this.triggerSpec;
        if (triggerSpec == null && otherTrigger != null || triggerSpec != null && !triggerSpec.equals(otherTrigger)) {
            return false;
        }
        if (!this.primaryText.equals(bannerMessage.primaryText)) {
            return false;
        }
        return this.value.equals(bannerMessage.value);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        TextContent textContent = this.secondaryText;
        int hashCode = textContent != null ? textContent.hashCode() : 0;
        ActionSpec actionSpec = this.actionSpec;
        // The action adds only the hash of its id, so actions that compare equal need ids with
        // equal hashes for equal messages to hash alike; a null text, action or trigger adds 0 to
        // the sum.
        int hashCode2 = actionSpec != null ? actionSpec.id.hashCode() : 0;
        TriggerSpec triggerSpec = this.triggerSpec;
        return this.value.hashCode() + (this.primaryText.hashCode() + hashCode + hashCode2 + (triggerSpec != null ? triggerSpec.hashCode() : 0));
    }
}
