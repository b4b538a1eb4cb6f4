package jp.co.cymevan.engine.surface;

/**
 * A loader that takes requests and works them off in steps. Each of its slotCount slots is
 * pending until its work is done; callers call process until none is.
 */
public abstract class AsyncLoader {
	public int slotCount;
	public boolean[] pending;
	/** The number of pending slots, as last counted by a caller. */
	public int pendingCount;

	protected AsyncLoader(int slotCount) {
		this.slotCount = slotCount;
		this.pending = new boolean[slotCount];
	}

	/** Asks for entry of data file name; the slots it needs become pending. */
	public abstract void request(String name, String entry);

	/** Does the next step of the pending work, clearing the slots it finishes. */
	public abstract void process();
}
