/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.authentication.object;

import com.ls.themis.platform.authentication.object.SimpleUserObject;

/** The signed-in user of the platform. */
public class StandardUserObject extends SimpleUserObject {
}
