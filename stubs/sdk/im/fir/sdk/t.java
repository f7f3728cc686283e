// Stand-in for the crash-report SDK's config listener: only a type; nothing calls it.
package im.fir.sdk;

interface t {
}
