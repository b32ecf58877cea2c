package libs.terminal.core.events;

/**
 * Posted on the app's event bus when a terminal connection turns autocomplete on.
 */
public class AutocompleteEnabledEvent {
}
