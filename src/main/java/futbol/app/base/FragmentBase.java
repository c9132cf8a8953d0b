package futbol.app.base;

import android.support.v4.app.Fragment;

// FRAGMENT BASE DE LAS PANTALLAS DE LA APLICACION
public abstract class FragmentBase extends Fragment {

}
