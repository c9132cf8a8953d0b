/*
 * One standings row kept entirely as strings, with no numeric parsing. The constructor fills
 * title, imgResource and twelve m-prefixed figures, while mGfc, mGff, mGcc, mGcf and tipo are set
 * afterwards. tipo starts at 0, which matches none of the CLASIF_TIPO codes 1 to 3 in Constantes.
 */
package futbol.app.bo;

public class Clasificacion {

	private String title;
	private String imgResource;
	private String mPos;
	private String mPtos;
	private String mPj;
	private String mPg;
	private String mPe;
	private String mPp;
	private String mCpg;
	private String mCpe;
	private String mCpp;
	private String mFpg;
	private String mFpe;
	private String mFpp;
	/**
	 * The constructor does not set these four, so they stay null until their setters run.
	 */
	private String mGfc;
	private String mGff;
	private String mGcc;
	private String mGcf;
	/**
	 * Default 0 means getTipo returns 0, not null, until setTipo is called; setTipo(null) can
	 * still make it null.
	 */
	private Integer tipo = 0;

	/**
	 * All fourteen parameters are Strings passed by position, so swapping two still compiles; keep
	 * the order title, imgResource, then mPos through mFpp as declared.
	 */
	public Clasificacion(String title, String imgResource, String mPos, String mPtos, String mPj, String mPg, String mPe, String mPp, String mCpg, String mCpe, String mCpp, String mFpg, String mFpe, String mFpp) {
		this.title = title;
		this.imgResource = imgResource;
		this.mPos = mPos;
		this.mPtos = mPtos;
		this.mPj = mPj;
		this.mPg = mPg;
		this.mPe = mPe;
		this.mPp = mPp;
		this.mCpg = mCpg;
		this.mCpe = mCpe;
		this.mCpp = mCpp;
		this.mFpg = mFpg;
		this.mFpe = mFpe;
		this.mFpp = mFpp;
	}

	public String getTitle() {
		return title;
	}

	public String getImgResource() {
		return imgResource;
	}

	public String getmPos() {
		return mPos;
	}

	public String getmPtos() {
		return mPtos;
	}

	public String getmPj() {
		return mPj;
	}

	public String getmPg() {
		return mPg;
	}

	public String getmPe() {
		return mPe;
	}

	public String getmPp() {
		return mPp;
	}

	public String getmCpg() {
		return mCpg;
	}

	public String getmCpe() {
		return mCpe;
	}

	public String getmCpp() {
		return mCpp;
	}

	public String getmFpg() {
		return mFpg;
	}

	public String getmFpe() {
		return mFpe;
	}

	public String getmFpp() {
		return mFpp;
	}

	public String getmGfc() {
		return mGfc;
	}

	public void setmGfc(String mGfc) {
		this.mGfc = mGfc;
	}

	public String getmGff() {
		return mGff;
	}

	public void setmGff(String mGff) {
		this.mGff = mGff;
	}

	public String getmGcc() {
		return mGcc;
	}

	public void setmGcc(String mGcc) {
		this.mGcc = mGcc;
	}

	public String getmGcf() {
		return mGcf;
	}

	public void setmGcf(String mGcf) {
		this.mGcf = mGcf;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}
}
