/*
 * Immutable pair of a name and a count; toString gives, for example, "Open (3)".
 */
package app.issue;

public class NamedCount
{
	private int count;
	private String name;

	public NamedCount(String name, int count)
	{
		this.name = name;
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name + " (" + count + ")";
	}
}
