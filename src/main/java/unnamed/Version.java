package unnamed;

public final class Version
{
	// build date and build number of this client
	public static final int buildDate = Integer.parseInt ("20060717");
	public static final int buildNumber = Integer.parseInt ("1108");
}
