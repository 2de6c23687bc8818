package unnamed;

/**
 * Stand-in for the SMS payment SDK's gateway client (billing service, not rebuilt). The gateway
 * cannot be reached: its state is -1 and it quotes nothing. Used only when Config.smsMode is 1.
 */
public final class SmsClient {
    private final String address;

    public SmsClient(String address) {
        this.address = address;
    }

    public int getState() {
        return -1;
    }

    public String[] quote(int price) {
        return new String[] {"", address};
    }

    public String[] quote(int kind, int channel) {
        return new String[] {"", address};
    }

    public String getCarrier() {
        return "";
    }

    public String getSpeed() {
        return "";
    }

    public String getLine() {
        return "";
    }

    public String getRegion() {
        return "";
    }

    public String getDevice() {
        return "";
    }
}
