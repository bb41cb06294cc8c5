/*
 * A final, empty subclass that uses BaseFetcher's behavior unchanged.
 */
package unnamed;

public final class DefaultFetcher extends BaseFetcher {
}
