/*
 * A spectrum's intensities, spectral width, points per NI and per SI, and CSI. The CSI line
 * gives the standard width and the standard intensity, the height of one proton at 1 mM.
 */
package bratenia.ccma.core.model.spectrum;

import bratenia.ccma.core.model.compounds.refs.CompoundRef;

public final class SpectrumParameters
{
    private final double[] intensities;
    private final double spectralWidthHz;
    private final double ptsPerNi;
    private final double ptsPerSi;
    private final Csi csi;
    private final double standardIntensity;

    public SpectrumParameters(double[] intensities, double spectralWidthHz, double ptsPerNi, double ptsPerSi, Csi csi)
    {
        this.intensities = intensities;
        this.spectralWidthHz = spectralWidthHz;
        this.ptsPerNi = ptsPerNi;
        this.ptsPerSi = ptsPerSi;
        this.csi = csi;
        int protons = csi.getCompound().getLines().stream().mapToInt(CompoundRef.Line::protons).sum();
        // The height of one proton at 1 mM is the CSI height divided by its concentration times
        // its total protons, for example 900 / (3 mM × 9) = 33.3; a zero concentration or no
        // protons yields an infinite or NaN value rather than an exception.
        standardIntensity = csi.getPeakHeight() / (csi.getConcentration().getValue() * protons);
    }

    public double[] getIntensities()
    {
        // The array itself is returned, so writes to it change these parameters.
        return intensities;
    }

    public double getSpectralWidthHz()
    {
        return spectralWidthHz;
    }

    public double getPtsPerHz()
    {
        // Computed on each call from the point count over the width, for example 65536 points /
        // 8000 Hz = 8.192 points per Hz.
        return intensities.length / spectralWidthHz;
    }

    public double getPtsPerNi()
    {
        return ptsPerNi;
    }

    public double getPtsPerSi()
    {
        return ptsPerSi;
    }

    public Csi getCsi()
    {
        return csi;
    }

    public double getStandardWidth()
    {
        return csi.getPeakWidth();
    }

    public double getStandardIntensity()
    {
        return standardIntensity;
    }

    public double getStandardArea()
    {
        // A Lorentzian of height h and half width w has area π·w·h, so this is the area of one
        // proton at 1 mM; width 2 and intensity 33.3 give about 209.
        return Math.PI * getStandardWidth() * standardIntensity;
    }
}
