/*
 * Defines the 4-byte floating point type family: a root entry named "32Bit Float" and one instance
 * per physical quantity, each created in its own static initializer with a subtype code from 0xe00
 * to 0xe4f, a name and a unit string. Only the root is kept in a field here. Each instance goes
 * through the single constructor, which passes the root, the mask 0x0eff and Double as its value
 * class. Unlike the 16-bit float family, this class sets no minimum or maximum. Several entries
 * pass null units, and some share a unit, e.g. Energy and HeatQuantity both give J.
 */
package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 4 byte 
 *  floating point values. **/
public class ETDFloat32Bit
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDFloat32Bit RootType = new ETDFloat32Bit(-1, "32Bit Float", null);

  // subtypes
  static { new ETDFloat32Bit(0xe00, "Accel", "m s^-2"); }
  static { new ETDFloat32Bit(0xe01, "AccelAngular", "rad s^-2"); }
  static { new ETDFloat32Bit(0xe02, "ActivationEnergy", "J mol^-1"); }
  static { new ETDFloat32Bit(0xe03, "Activity", "s^-1"); }
  static { new ETDFloat32Bit(0xe04, "Mol", "mol"); }
  static { new ETDFloat32Bit(0xe05, "Amplitude", null); }
  static { new ETDFloat32Bit(0xe06, "AngleRad", "rad"); }
  static { new ETDFloat32Bit(0xe07, "AngleDeg", "deg"); }
  static { new ETDFloat32Bit(0xe08, "AngMomentum", "J s"); }
  static { new ETDFloat32Bit(0xe09, "AngVelocity", "rad s^-1"); }
  static { new ETDFloat32Bit(0xe0a, "Area", "m^2"); }
  static { new ETDFloat32Bit(0xe0b, "Capacitance", "F"); }
  static { new ETDFloat32Bit(0xe0c, "ChargeDensitySurface", "C m^-2"); }
  static { new ETDFloat32Bit(0xe0d, "ChargeDensityVolume", "C m^-3"); }
  static { new ETDFloat32Bit(0xe0e, "Compressibility", "m^2  N^-1"); }
  static { new ETDFloat32Bit(0xe0f, "Conductance", "conductance"); }
  static { new ETDFloat32Bit(0xe10, "ElectricalConductivity", "S m^-1"); }
  static { new ETDFloat32Bit(0xe11, "Density", "kg m^-3"); }
  static { new ETDFloat32Bit(0xe12, "ElectricCharge", "C"); }
  static { new ETDFloat32Bit(0xe13, "ElectricCurrent", "A"); }
  static { new ETDFloat32Bit(0xe14, "ElectricCurrentDensity", "A m^-2"); }
  static { new ETDFloat32Bit(0xe15, "ElectricDipoleMoment", "C m"); }
  static { new ETDFloat32Bit(0xe16, "ElectricDisplacement", "C m^-2"); }
  static { new ETDFloat32Bit(0xe17, "ElectricFieldStrength", "V m^-1"); }
  static { new ETDFloat32Bit(0xe18, "ElectricFlux", "c"); }
  static { new ETDFloat32Bit(0xe19, "ElectricFluxDensity", "C m^-2"); }
  static { new ETDFloat32Bit(0xe1a, "ElectricPolarization", "C m^-2"); }
  static { new ETDFloat32Bit(0xe1b, "ElectricPotential", "V"); }
  static { new ETDFloat32Bit(0xe1c, "ElectricPotentialDifference", "dV"); }
  static { new ETDFloat32Bit(0xe1d, "ElectromagneticMoment", "A m^2"); }
  static { new ETDFloat32Bit(0xe1e, "ElectromotiveForce", "V"); }
  static { new ETDFloat32Bit(0xe1f, "Energy", "J"); }
  static { new ETDFloat32Bit(0xe20, "Force", "N"); }
  static { new ETDFloat32Bit(0xe21, "Frequency", "Hz"); }
  static { new ETDFloat32Bit(0xe22, "AngularFrequency", "rad s^-1"); }
  static { new ETDFloat32Bit(0xe23, "HeatCapacity", "J K^-1"); }
  static { new ETDFloat32Bit(0xe24, "HeatFlowRate", "W"); }
  static { new ETDFloat32Bit(0xe25, "HeatQuantity", "J"); }
  static { new ETDFloat32Bit(0xe26, "ValueImpedance", null); }
  static { new ETDFloat32Bit(0xe27, "ValueLength", "m"); }
  static { new ETDFloat32Bit(0xe28, "LightQuantity", "J or lm s"); }
  static { new ETDFloat32Bit(0xe29, "ValueLuminance", "cd m^-2"); }
  static { new ETDFloat32Bit(0xe2a, "LuminousFlux", "lm"); }
  static { new ETDFloat32Bit(0xe2b, "LuminousIntensity", "cd"); }
  static { new ETDFloat32Bit(0xe2c, "MagneticFieldStrength", "A m^-1"); }
  static { new ETDFloat32Bit(0xe2d, "MagneticFlux", "Wb"); }
  static { new ETDFloat32Bit(0xe2e, "MagneticFluxDensity", "T"); }
  static { new ETDFloat32Bit(0xe2f, "MagneticMoment", "A m^2"); }
  static { new ETDFloat32Bit(0xe30, "MagneticPolarization", "T"); }
  static { new ETDFloat32Bit(0xe31, "Magnetization", "A m^-1"); }
  static { new ETDFloat32Bit(0xe32, "MagnetomotiveForce", "A"); }
  static { new ETDFloat32Bit(0xe33, "Mass", "kg"); }
  static { new ETDFloat32Bit(0xe34, "MassFlux", "kg s^-1"); }
  static { new ETDFloat32Bit(0xe35, "Momentum", "N s^-1"); }
  static { new ETDFloat32Bit(0xe36, "PhaseAngleRad", "rad"); }
  static { new ETDFloat32Bit(0xe37, "PhaseAngleDeg", "deg"); }
  static { new ETDFloat32Bit(0xe38, "Power", "W"); }
  static { new ETDFloat32Bit(0xe39, "PowerFactor", null); }
  static { new ETDFloat32Bit(0xe3a, "Pressure", "N m^-2"); }
  static { new ETDFloat32Bit(0xe3b, "Reactance", null); }
  static { new ETDFloat32Bit(0xe3c, "Resistance", null); }
  static { new ETDFloat32Bit(0xe3d, "Resistivity", null); }
  static { new ETDFloat32Bit(0xe3e, "SelfInductance", "H"); }
  static { new ETDFloat32Bit(0xe3f, "SolidAngle", "sr"); }
  static { new ETDFloat32Bit(0xe40, "SoundIntensity", "W m^-2"); }
  static { new ETDFloat32Bit(0xe41, "Speed", "m s^-1"); }
  static { new ETDFloat32Bit(0xe42, "Stress", "Pa=N m^-2"); }
  static { new ETDFloat32Bit(0xe43, "SurfaceTension", "N m^-1"); }
  static { new ETDFloat32Bit(0xe44, "CommonTemperature", null); }
  static { new ETDFloat32Bit(0xe45, "AbsoluteTemperature", "absT"); }
  static { new ETDFloat32Bit(0xe46, "TemperatureDifference", "difT"); }
  static { new ETDFloat32Bit(0xe47, "ThermalCapacity", "J K^-1"); }
  static { new ETDFloat32Bit(0xe48, "ThermalConductivity", "W m^-1 K^-1"); }
  static { new ETDFloat32Bit(0xe49, "ThermoelectricPower", "V K^-1"); }
  static { new ETDFloat32Bit(0xe4a, "Time", "s"); }
  static { new ETDFloat32Bit(0xe4b, "Torque", "N m"); }
  static { new ETDFloat32Bit(0xe4c, "Volume", "m^3"); }
  static { new ETDFloat32Bit(0xe4d, "VolumeFlux", "m^3 s^-1"); }
  static { new ETDFloat32Bit(0xe4e, "Weight", "N"); }
  static { new ETDFloat32Bit(0xe4f, "Work", "J"); }

  /** Create new instance with given parameters. **/
  protected ETDFloat32Bit(int _subType, String _name, String _units)
  {
    // RootType is read each time an instance is built. While the root itself is being constructed
    // the field is still unassigned, so the root passes null as its parent. The subtype
    // initializers run afterwards in textual order and receive the finished root. Moving any
    // static block above the RootType declaration would hand that subtype null as well. Subtype
    // codes are passed on unchanged: Work, for example, gives 0xe4f with mask 0x0eff.
    super(RootType, 0x0eff, _subType, _name, _units, Double.class);
  }
}
