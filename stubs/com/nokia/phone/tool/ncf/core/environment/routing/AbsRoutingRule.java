/* Stand-in for the host framework: a routing rule between workflows (only its type is used). */
package com.nokia.phone.tool.ncf.core.environment.routing;

public abstract class AbsRoutingRule {
}
