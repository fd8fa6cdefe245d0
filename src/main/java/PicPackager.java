public class PicPackager
{
	public static void main(String[] args)
	{
		// The constructor runs all startup; the reference is not used afterwards.
		SpecificFunction specFunction = new PicPackaging();
	}
}
