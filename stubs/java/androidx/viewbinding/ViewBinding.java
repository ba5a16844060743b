// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding): PowerSpinner
// 1.1.9's classes implement it, and the registry does not serve its artifact.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
