/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.web;

/** Base of a module's page controllers. */
public abstract class AbstractController {
}
