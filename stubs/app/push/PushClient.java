// Stand-in for the push-notification SDK the app starts in AdsApplication: no push service can be
// had here, so the client only keeps the settings it is given.
package app.push;

import android.content.Context;

public final class PushClient {
    public enum DisplayOption { Notification }

    public static Builder settings;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        public final Context context;
        public boolean autoPrompt = true;
        public DisplayOption displayOption;
        public boolean unsubscribeWhenDisabled;
        public boolean filterOtherReceivers;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAutoPrompt(boolean autoPrompt) {
            this.autoPrompt = autoPrompt;
            return this;
        }

        public Builder setDisplayOption(DisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setUnsubscribeWhenDisabled(boolean unsubscribe) {
            this.unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        public Builder setFilterOtherReceivers(boolean filter) {
            this.filterOtherReceivers = filter;
            return this;
        }

        public void init() {
            settings = this;
        }
    }
}
