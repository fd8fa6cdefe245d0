public class PicPackager
{
	public static void main(String[] args)
	{
		// The constructor runs all startup.
		new PicPackaging();
	}
}
