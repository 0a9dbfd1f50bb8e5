package de.pellerio.acop.chart;

/**
 * Enumeration of FFT and other mathematic functions.
 */
public enum AcopFFTEnum {
	/**
	 * The ordinal comments must follow the declaration order. Inserting a constant in the middle
	 * shifts every later ordinal.
	 */
	NoFFT,              // ordinal 0
    SpectrumOnly,       // ordinal 1
    PhaseOnly,          // ordinal 2
    SpectrumAndPhase,   // ordinal 3
    RealAndImaginary,   // ordinal 4
    RealOnly,           // ordinal 5
    ImaginaryOnly,      // ordinal 6
    ReverseFFT,         // ordinal 7
    DifferStatistics,   // ordinal 8
    IntegralStatistics, // ordinal 9
    LineFit,            // ordinal 10
    ExponentialFit,     // ordinal 11
    GaussianFit,        // ordinal 12
    PolynomQuadraticFit, // ordinal 13
    PolynomCubicFit,    // ordinal 14
    PolynomQuarticFit   // ordinal 15
}
