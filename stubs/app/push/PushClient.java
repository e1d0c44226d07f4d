// Stand-in for the push-notification SDK the app starts in AdsApplication: no push service can be
// had here, so the client takes the settings it is given and does nothing with them.
package app.push;

import android.content.Context;

public final class PushClient {
    public enum DisplayOption { Notification }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder setAutoPrompt(boolean autoPrompt) {
            return this;
        }

        public Builder setDisplayOption(DisplayOption displayOption) {
            return this;
        }

        public Builder setUnsubscribeWhenDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setFilterOtherReceivers(boolean filter) {
            return this;
        }

        public void init() {
        }
    }
}
